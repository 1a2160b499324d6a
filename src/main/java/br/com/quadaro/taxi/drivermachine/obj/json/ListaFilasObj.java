/*
 * Request and reply for the driver's queue lists. The caller sets taxista_id, and response splits
 * the queues into support points, areas and queues, all of the same FilaJson type. Both inner
 * classes are Serializable, so a whole list or a single queue can be put into an Intent or a
 * Bundle.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

import java.io.Serializable;

/**
 * Queues of taxis: areas, support points and queues of an area.
 */
public class ListaFilasObj extends DefaultObj {

    private static final long serialVersionUID = 5573912406681328094L;

    private String taxista_id;
    /**
     * Null until the reply is read into it; no setter exists here.
     */
    private ListaFilasJson response;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public ListaFilasJson getResponse() {
        return response;
    }

    /**
     * The driver's support points, areas and queues.
     */
    public static class ListaFilasJson implements Serializable {

        private static final long serialVersionUID = 8215567213360094417L;

        /**
         * Not initialised here, so each array is null unless filled from the reply; check each one
         * before iterating.
         */
        private FilaJson[] pontos_apoio;
        private FilaJson[] areas;
        private FilaJson[] filas;

        public FilaJson[] getPontos_apoio() {
            return pontos_apoio;
        }

        public FilaJson[] getAreas() {
            return areas;
        }

        public FilaJson[] getFilas() {
            return filas;
        }
    }

    /**
     * One queue, handed to DetalheFilaActivity in an Intent.
     */
    public static class FilaJson implements Serializable {

        private static final long serialVersionUID = -3307148619925640275L;

        private String id;
        private String nome;

        /**
         * Id and name of a single queue; both are null when absent from the reply.
         */
        public String getId() {
            return id;
        }

        public String getNome() {
            return nome;
        }
    }
}
