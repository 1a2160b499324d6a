/*
 * Holds the request id and driver id used to reject a ride.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

public class RejeitarCorridaObj extends DefaultObj {

    private static final long serialVersionUID = -4676150395907620238L;

    /**
     * Both fields are transient, so serialization leaves them out and a deserialized instance has
     * them as null.
     */
    private transient String id;
    private transient String taxista_id;

    public String getTaxista_id() {
        return taxista_id;
    }

    public void setTaxista_id(String taxista_id) {
        this.taxista_id = taxista_id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
