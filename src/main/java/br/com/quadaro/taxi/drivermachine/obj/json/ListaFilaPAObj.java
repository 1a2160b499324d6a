/*
 * Request and reply for a support point's queue: the caller sets ponto_apoio_id and reads the rows
 * from response, which is null until a reply is read into it.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Lists the taxis in the queue of a support point, in queue order.
 */
public class ListaFilaPAObj extends DefaultObj {

    private static final long serialVersionUID = 1094573386210958377L;

    private String ponto_apoio_id;
    private FilaPA[] response;

    public String getPonto_apoio_id() {
        return ponto_apoio_id;
    }

    public void setPonto_apoio_id(String ponto_apoio_id) {
        this.ponto_apoio_id = ponto_apoio_id;
    }

    public FilaPA[] getResponse() {
        return response;
    }

    public static class FilaPA {
        /**
         * Public fields, read directly; pos reads 0 when the reply leaves it out.
         */
        public int pos;
        public String nome;
    }
}
