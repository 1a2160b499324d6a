package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Requests the cities of a state (uf is the two-letter code).
 */
public class CidadeObj extends DefaultObj {

    private static final long serialVersionUID = -8405113925561208421L;

    private String uf;
    /**
     * This field has no setter, so it is only filled by the reply.
     */
    private CidadeJson[] response;

    public String getUf() {
        return uf;
    }

    public void setUf(String uf) {
        this.uf = uf;
    }

    public CidadeJson[] getResponse() {
        return response;
    }

    public static class CidadeJson {
        private String id;
        private String nome_cidade;

        public String getId() {
            return id;
        }

        public String getNome_cidade() {
            return nome_cidade;
        }

        /**
         * The city lists show items through toString, so this gives the name.
         */
        @Override
        public String toString() {
            // Every city list shows this text, so toString must keep returning the name alone.
            return nome_cidade;
        }
    }
}
