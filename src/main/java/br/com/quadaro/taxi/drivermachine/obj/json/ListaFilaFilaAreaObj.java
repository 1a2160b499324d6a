package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Lists the taxis in one queue of an area, in queue order.
 */
public class ListaFilaFilaAreaObj extends DefaultObj {

    private static final long serialVersionUID = -6048277510496821133L;

    /**
     * Selects the queue that is listed; set it before sending.
     */
    private String fila_fila_taxista_id;
    private FilaFilaArea[] response;

    public String getFila_fila_taxista_id() {
        return fila_fila_taxista_id;
    }

    public void setFila_fila_taxista_id(String fila_fila_taxista_id) {
        this.fila_fila_taxista_id = fila_fila_taxista_id;
    }

    public FilaFilaArea[] getResponse() {
        return response;
    }

    public static class FilaFilaArea {
        public int pos;
        public String nome;
        /**
         * Whether the taxi's place in the queue is locked; unlocked rows are shown on white.
         */
        private boolean travado;

        public boolean getTravado() {
            return travado;
        }
    }
}
