package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * The driver's accept of an offered ride. The reply says whether the driver must wait and send
 * again, lost the ride to another driver, or won it, in which case it carries the ride details.
 */
public class AceitarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = 3784777891194333692L;

    private String id;
    private String user_id;
    private String taxista_id;
    private String versao;
    /**
     * 0 for the first accept, 1 when it is sent again after the wait the server asked for.
     */
    private int estado_aceite;
    /**
     * This field has no setter, so it is only filled by the reply and read after the call.
     */
    private AceitarCorridaJson response;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public String getVersao() {
        return versao;
    }

    public void setVersao(String versao) {
        this.versao = versao;
    }

    public int getEstadoAceite() {
        return estado_aceite;
    }

    public void setEstadoAceite(int estado_aceite) {
        this.estado_aceite = estado_aceite;
    }

    public AceitarCorridaJson getResponse() {
        return response;
    }

    /**
     * Outcome of an accept, sent by name in status_aceite.
     */
    public enum StatusAceiteEnum {
        ESPERA,
        DERROTA,
        VITORIA
    }

    public static class AceitarCorridaJson {
        /**
         * The outcome is sent by name, so the server text must equal ESPERA, DERROTA or VITORIA
         * exactly, and renaming a constant changes what is accepted.
         */
        private StatusAceiteEnum status_aceite;
        /**
         * Seconds to wait before sending the accept again, for ESPERA.
         */
        private int tempo_espera;
        private String message;
        /**
         * The ride details belong to the VITORIA outcome. With ESPERA the useful fields are
         * tempo_espera and message.
         */
        private DetalhesCorridaJson dados_solicitacao;

        public StatusAceiteEnum getStatusAceite() {
            return status_aceite;
        }

        public int getTempo_espera() {
            return tempo_espera;
        }

        public String getMessage() {
            return message;
        }

        public DetalhesCorridaJson getDados_solicitacao() {
            return dados_solicitacao;
        }
    }
}
