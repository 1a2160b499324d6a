/*
 * Request and reply of the pending-rides list. The caller sets user_id and taxista_id, and
 * response holds the reply. The reply carries the full list of pending rides, and the available
 * and booked lists only as counts kept as strings. Each pending ride adds its request time,
 * distance, area and payment flags to what CorridaListaJson carries.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Lists the rides waiting for a driver in the areas the driver may serve, with the counts of the
 * other two lists.
 */
public class CorridasPendentesObj extends DefaultObj {

    private static final long serialVersionUID = 2587319640021843367L;

    private String user_id;
    private String taxista_id;
    /**
     * No setter exists here, so this stays null until a reply is read into it; read the lists only
     * after checking it for null.
     */
    private CorridasPendentes response;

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

    public CorridasPendentes getResponse() {
        return response;
    }

    public static class CorridasPendentes {
        private CorridaPendenteJson[] pendentes;
        /**
         * Counts of the other two lists held as strings, so parse them before any arithmetic and
         * allow for null when the reply leaves one out.
         */
        private String disponiveis;
        private String programadas;
        private String aviso_credito;

        public CorridaPendenteJson[] getPendentes() {
            return pendentes;
        }

        public String getDisponiveis() {
            return disponiveis;
        }

        public String getProgramadas() {
            return programadas;
        }

        public String getAviso_credito() {
            return aviso_credito;
        }
    }

    public static class CorridaPendenteJson extends CorridaListaJson {

        private static final long serialVersionUID = -7068924551230976148L;

        /**
         * Request time kept as text; nothing here parses it.
         */
        private String data_hora_solicitacao;
        /**
         * Boxed, so null when the reply has no distance; unboxing it without a check throws
         * NullPointerException.
         */
        private Double distancia_km;
        private String area_nome;
        private String nome_bandeira_chamada;
        /**
         * Primitive flags, so they read false when never set.
         */
        private boolean pedido_via_ticket;
        private boolean pedido_via_voucher;

        public String getData_hora_solicitacao() {
            return data_hora_solicitacao;
        }

        /**
         * Distance from the driver to the pickup, in km.
         */
        public Double getDistancia_km() {
            return distancia_km;
        }

        /**
         * Name of the area of the pickup.
         */
        public String getArea_nome() {
            return area_nome;
        }

        public String getNome_bandeira_chamada() {
            return nome_bandeira_chamada;
        }

        public boolean isPedido_via_ticket() {
            return pedido_via_ticket;
        }

        public boolean isPedido_via_voucher() {
            return pedido_via_voucher;
        }
    }
}
