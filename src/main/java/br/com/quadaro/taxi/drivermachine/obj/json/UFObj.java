package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * The list of states, read by UFService from a bundled resource.
 */
public class UFObj extends DefaultObj {

    private static final long serialVersionUID = 7201496853412906687L;

    /**
     * The UF type nested in DetalhesCorridaClienteObj; there is no setter, so the parsed resource
     * fills it.
     */
    private DetalhesCorridaClienteObj.UF[] response;

    public DetalhesCorridaClienteObj.UF[] getResponse() {
        return response;
    }
}
