/*
 * Holds an earnings-summary query and its reply: user and driver ids, a period code, and a
 * ResumoGanhosJson with dated entries, a ride count and the period balance. The period can be set
 * from a raw code or from a PeriodoView.FiltroPeriodo, whose sigla is stored. The reply's getters
 * put 0 in place of missing numbers and take the period bounds from the entry list.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.util.PeriodoView;

public class ResumoGanhosObj extends DefaultObj {

    private String user_id;
    private String taxista_id;
    private String periodo;
    private ResumoGanhosJson response;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public ResumoGanhosJson getResponse() {
        return response;
    }

    public void setResponse(ResumoGanhosJson response) {
        this.response = response;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setPeriodo(String periodo) {
        this.periodo = periodo;
    }

    /**
     * A null filter returns early and keeps whatever period was set before, rather than clearing
     * it.
     */
    public void setPeriodo(PeriodoView.FiltroPeriodo periodo) {
        if(periodo == null)
            return;
        setPeriodo(periodo.getSigla());
    }

    public String getPeriodo() {
        return periodo;
    }

    public static class ResumoGanhosJson {
        private ResumoGanhos[] resumo;
        private Integer quantidade_corridas;
        private Float saldo_ganhos_periodo;

        /**
         * Takes the date of the first entry as the start, and getPeriodoFim takes the last entry
         * as the end, so the list's order defines the bounds. With one entry both return the same
         * date; with an empty or null list both return null.
         */
        public String getPeriodoInicio() {
            if(resumo == null || resumo.length == 0)
                return null;
            return resumo[0].getData();
        }

        public String getPeriodoFim() {
            if(resumo == null || resumo.length == 0)
                return null;
            return resumo[resumo.length-1].getData();
        }


        public Integer getQuantidade_corridas() {
            return quantidade_corridas;
        }

        /**
         * Null becomes 0f, so a missing balance and a zero balance look the same through this
         * getter.
         */
        public Float getSaldoGanhosPeriodo() {
            return (saldo_ganhos_periodo == null
                    ? 0f
                    : saldo_ganhos_periodo);
        }

        public ResumoGanhos[] getResumo() {
            return resumo;
        }

        public boolean hasResumo() {
            return (resumo != null && resumo.length > 0);
        }
    }

    public static class ResumoGanhos {
        private Float valor;
        private String data;

        /**
         * This is the only way to tell an absent value from zero, since getValor turns null into
         * 0f.
         */
        public boolean hasValor() {
            return (valor != null);
        }

        public Float getValor() {
            return (valor == null ? 0f : valor);
        }

        public void setValor(Float valor) {
            this.valor = valor;
        }

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
