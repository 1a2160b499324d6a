/*
 * Request and reply for a driver's credit statement: the caller sets user_id, taxista_id and
 * periodo, and the reply arrives in response as an ObterExtratoJson wrapping an array of
 * ExtratoItem entries. response, ObterExtratoJson and ExtratoItem have getters only, so nothing in
 * this file fills them.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.FiltroPeriodoEnum;

/**
 * Requests the credit statement of a driver for a period.
 */
public class ObterExtratoObj extends DefaultObj {

    private static final long serialVersionUID = 6671184322507919830L;

    private String user_id;
    private String taxista_id;
    /**
     * periodo holds the FiltroPeriodoEnum value itself, so the period is one of that enum's
     * constants or null.
     */
    private FiltroPeriodoEnum periodo;
    private ObterExtratoJson response;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public FiltroPeriodoEnum getPeriodo() {
        return periodo;
    }

    public void setPeriodo(FiltroPeriodoEnum periodo) {
        this.periodo = periodo;
    }

    public ObterExtratoJson getResponse() {
        return response;
    }

    public static class ObterExtratoJson {
        private ExtratoItem[] extrato;

        /**
         * Entries in date order, oldest first.
         */
        public ExtratoItem[] getExtrato() {
            return extrato;
        }
    }

    public static class ExtratoItem {
        private String nome;
        /**
         * Float and not float, so an entry without a value yields null, and a caller that unboxes
         * it needs a null check first.
         */
        private Float valor;
        private String data_hora;

        public String getNome() {
            return nome;
        }

        public Float getValor() {
            return valor;
        }

        public String getData_hora() {
            return data_hora;
        }
    }
}
