/*
 * Polls for one ride: the constructor fixes user_id, taxista_id and the ride id, which have no
 * setters, and the reply lands in response as a StatusCorridaJson. The status sits inside the
 * private StatusSolicitacaoJson, which no class outside this one can name, so callers read it
 * through getStatusSolicitacao_status. The cancel reason reuses MotivoCancelamentoObj's reason
 * type, and the passenger estimates are boxed Doubles that may be null.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Polls the state of the driver's current ride.
 */
public class StatusCorridaTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = 2186710547368893501L;

    private String user_id;
    private String taxista_id;
    private String id;
    private StatusCorridaJson response;

    /**
     * The only constructor takes all three ids, so there is no no-argument constructor and these
     * three fields are assigned nowhere else.
     */
    public StatusCorridaTaxistaObj(String user_id, String taxista_id, String id) {
        this.user_id = user_id;
        this.taxista_id = taxista_id;
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getTaxista_id() {
        return taxista_id;
    }

    public String getId() {
        return id;
    }

    public StatusCorridaJson getResponse() {
        return response;
    }

    public static class StatusCorridaJson {
        private String id;
        private StatusSolicitacaoJson statusSolicitacao;
        private String aviso_taxista;
        private RegistroCorridaObj registroCorrida;
        private MotivoCancelamentoObj.MotivoCancelamentoJson motivoCancelamento;
        /**
         * Boolean, so null, false and true are three distinct cases; unboxing it without a null
         * check throws NullPointerException.
         */
        private Boolean cancelada_pelo_cliente;
        private Double estimativa_km_passageiro;
        private Double estimativa_segundos_passageiro;

        public String getId() {
            return id;
        }

        /**
         * The StatusSolicitacaoEnum data value of the ride, or null when no status came.
         */
        public String getStatusSolicitacao_status() {
            return statusSolicitacao == null ? null : statusSolicitacao.status;
        }

        public String getAviso_taxista() {
            return aviso_taxista;
        }

        public RegistroCorridaObj getRegistroCorrida() {
            return registroCorrida;
        }

        public MotivoCancelamentoObj.MotivoCancelamentoJson getMotivoCancelamento() {
            return motivoCancelamento;
        }

        public Boolean getCancelada_pelo_cliente() {
            return cancelada_pelo_cliente;
        }

        public Double getEstimativa_km_passageiro() {
            return estimativa_km_passageiro;
        }

        public Double getEstimativa_segundos_passageiro() {
            return estimativa_segundos_passageiro;
        }
    }

    private static class StatusSolicitacaoJson {
        private String status;
    }
}
