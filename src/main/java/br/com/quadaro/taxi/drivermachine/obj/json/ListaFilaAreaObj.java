/*
 * Request and reply for an area's queue: the caller sets area_id and reads the rows, each a
 * position and a name, from response.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Lists the taxis in the queue of an area, in queue order.
 */
public class ListaFilaAreaObj extends DefaultObj {

    private static final long serialVersionUID = -7393002645882014150L;

    private String area_id;
    private FilaArea[] response;

    public String getArea_id() {
        return area_id;
    }

    public void setArea_id(String area_id) {
        this.area_id = area_id;
    }

    public FilaArea[] getResponse() {
        return response;
    }

    public static class FilaArea {
        /**
         * Public fields, read directly; pos is a primitive int, so it reads 0 when absent.
         */
        public int pos;
        public String nome;
    }
}
