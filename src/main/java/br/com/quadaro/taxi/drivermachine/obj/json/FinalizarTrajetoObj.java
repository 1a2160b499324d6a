/*
 * Request and reply for the drop-off route check. The caller sets the ride id, the user and driver
 * ids, the measured distance, the minutes, the stopped minutes, the meter value and a point, then
 * reads the accepted value from response. The request value is a primitive float, while the
 * reply's value is a boxed Float, so a reply without a value gives null, not zero.
 */
package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Sends the route measured by the app at drop-off so the server can check the meter value; the
 * reply holds the value the server accepts.
 */
public class FinalizarTrajetoObj extends DefaultObj {

    private static final long serialVersionUID = 7759362049917813826L;

    private String id;
    private String user_id;
    private String taxista_id;
    /**
     * Primitive, so 0.0 when not set.
     */
    private double distancia;
    /**
     * Minutes of the ride.
     */
    private long duracao;
    /**
     * Minutes stopped during the ride.
     */
    private long tempo_parado;
    /**
     * Primitive float, so 0.0 when not set, and held at float precision: 25.5 is stored exactly,
     * but 0.1 is not.
     */
    private float valor;
    /**
     * The coordinates read 0.0 when not set, which is a real point.
     */
    private double lat;
    private double lng;
    /**
     * Null until the reply is read into it; no setter exists here.
     */
    private FinalizarTrajetoJson response;

    public String getId() {
        return id;
    }

    public void setId(String id) {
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

    public double getDistancia() {
        return distancia;
    }

    public void setDistancia(double distancia) {
        this.distancia = distancia;
    }

    public long getDuracao() {
        return duracao;
    }

    public void setDuracao(long duracao) {
        this.duracao = duracao;
    }

    public long getTempo_parado() {
        return tempo_parado;
    }

    public void setTempo_parado(long tempo_parado) {
        this.tempo_parado = tempo_parado;
    }

    public float getValor() {
        return valor;
    }

    public void setValor(float valor) {
        this.valor = valor;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public FinalizarTrajetoJson getResponse() {
        return response;
    }

    public static class FinalizarTrajetoJson {
        /**
         * Boxed, so null when the reply carries no value; unboxing it into a float without a check
         * throws NullPointerException.
         */
        private Float valor;

        public Float getValor() {
            return valor;
        }
    }
}
