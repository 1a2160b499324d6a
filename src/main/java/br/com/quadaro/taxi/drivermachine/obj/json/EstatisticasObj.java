/*
 * Request and reply of the driver's figures: the caller sets user_id and taxista_id, and response
 * holds the two balances, the minutes online and the rating average. The credit balance is
 * optional, and hasSaldoCreditos tells whether it came in the reply.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * The driver's figures shown on the main screen: balances, online time and rating average.
 */
public class EstatisticasObj extends DefaultObj {

    private static final long serialVersionUID = 3505214442135651781L;

    private String user_id;
    private String taxista_id;
    /**
     * Null until a reply is read into it; no setter exists here.
     */
    private EstatisticasJson response;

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

    public EstatisticasJson getResponse() {
        return response;
    }

    public static class EstatisticasJson {
        /**
         * Boxed, so null when the reply leaves it out.
         */
        private Float saldo_ganhos;
        /**
         * Absent when the fleet does not use credits.
         */
        private Float saldo_creditos;
        private Double minutos_trabalhados;
        /**
         * Primitive, so a reply without an average gives 0.0, which reads the same as a real zero.
         */
        private double media_avaliacoes;

        public Float getSaldoGanhos() {
            return saldo_ganhos;
        }

        public Float getSaldoCreditos() {
            return saldo_creditos;
        }

        /**
         * True only when saldo_creditos is non-null, so a balance of 0.0 still counts as present.
         */
        public boolean hasSaldoCreditos() {
            return saldo_creditos != null;
        }

        /**
         * Boxed and possibly fractional; for example, 90.0 is an hour and a half. It is null when
         * absent.
         */
        public Double getMinutos_trabalhados() {
            return minutos_trabalhados;
        }

        public double getMedia_avaliacoes() {
            return media_avaliacoes;
        }
    }
}
