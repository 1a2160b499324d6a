package br.com.quadaro.taxi.drivermachine.obj.json;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;

/**
 * Sends the taxi position. The reply tells the support point and queue the taxi is in and the
 * polling intervals to use next.
 */
public class TaxiPosicaoObj extends DefaultObj {

    private static final long serialVersionUID = -2904481572260653347L;

    private String user_id;
    private String taxista_id;
    private double latitude;
    private double longitude;
    private float acuracia;
    /**
     * Null when the fix has no speed.
     */
    private Float velocidade;
    /**
     * Time of the fix, in milliseconds.
     */
    private long tempo_decorrido;
    /**
     * Markers of the way the fix was obtained, at most the last 100 characters.
     */
    private String fluxo;
    /**
     * Distance and seconds to the passenger of an accepted ride.
     */
    private String km;
    /**
     * Both are sent as text exactly as set; nothing here formats or checks them.
     */
    private String sec;
    private TaxiPosicaoJson response;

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

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAcuracia() {
        return acuracia;
    }

    public void setAcuracia(float acuracia) {
        this.acuracia = acuracia;
    }

    public Float getVelocidade() {
        return velocidade;
    }

    public void setVelocidade(Float velocidade) {
        this.velocidade = velocidade;
    }

    /**
     * The accessors are camel case, but the field name, and so the JSON key, stays
     * tempo_decorrido.
     */
    public long getTempoDecorrido() {
        return tempo_decorrido;
    }

    public void setTempoDecorrido(long tempo_decorrido) {
        this.tempo_decorrido = tempo_decorrido;
    }

    public String getFluxo() {
        return fluxo;
    }

    /**
     * Nothing here trims the text; the caller must cut it to the last 100 characters before
     * setting it.
     */
    public void setFluxo(String fluxo) {
        this.fluxo = fluxo;
    }

    public String getKm() {
        return km;
    }

    public void setKm(String km) {
        this.km = km;
    }

    public String getSec() {
        return sec;
    }

    public void setSec(String sec) {
        this.sec = sec;
    }

    public TaxiPosicaoJson getResponse() {
        return response;
    }

    /**
     * Short keys as the server sends them.
     */
    public static class TaxiPosicaoJson {
        /**
         * Name of the support point or area the taxi is in; null outside any.
         */
        private String pa;
        /**
         * Position of the taxi in its queue.
         */
        private String pf;
        /**
         * Penalty notice of the driver.
         */
        private String avt;
        /**
         * Boxed; null when the reply leaves it out, which differs from false.
         */
        private Boolean preferencia;
        /**
         * Polygon of the area, as [latitude, longitude] pairs; sent when the area changed.
         */
        private double[][] vertices;
        /**
         * Seconds between position polls with a ride and without one.
         */
        private String tc;
        private String tn;
        private String aviso_credito;

        public String getPa() {
            return pa;
        }

        public String getPf() {
            return pf;
        }

        public String getAvt() {
            return avt;
        }

        public Boolean getPreferencia() {
            return preferencia;
        }

        /**
         * Null in replies where the area did not change; check before indexing.
         */
        public double[][] getVertices() {
            return vertices;
        }

        /**
         * Seconds as text; parse before use, e.g. "30" gives a poll every 30 000 ms.
         */
        public String getTc() {
            return tc;
        }

        public String getTn() {
            return tn;
        }

        public String getAviso_credito() {
            return aviso_credito;
        }
    }
}
