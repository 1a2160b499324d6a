package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Holds UF, the state type that the city of a ride or of a registration refers to.
 */
public class DetalhesCorridaClienteObj extends DefaultObj {

    /**
     * Carries no request or reply fields of its own; its content is the nested UF type.
     */
    private static final long serialVersionUID = -3260140612887139307L;

    /**
     * A Brazilian state: its two-letter code and its name.
     */
    public static class UF {
        private String sigla;
        private String nome;

        public String getSigla() {
            return sigla;
        }

        public String getNome() {
            return nome;
        }
    }
}
