package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Fetches the details of a ride of the driver. Without a ride id the server answers with the
 * driver's current ride, or with no response when there is none.
 */
public class DetalhesCorridaTaxistaObj extends DefaultObj {

    private static final long serialVersionUID = -1021964337805214756L;

    private String user_id;
    private String taxista_id;
    private String id;
    private DetalhesCorridaJson response;

    /**
     * Leaves id null, which asks the server for the driver's current ride.
     */
    public DetalhesCorridaTaxistaObj() {
    }

    /**
     * Pass null as id to get the current ride instead of a given one.
     */
    public DetalhesCorridaTaxistaObj(String user_id, String taxista_id, String id) {
        this.user_id = user_id;
        this.taxista_id = taxista_id;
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

    public String getId() {
        return id;
    }

    /**
     * Null when the driver has no current ride; check it before reading details.
     */
    public DetalhesCorridaJson getResponse() {
        return response;
    }
}
