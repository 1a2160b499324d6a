/*
 * Sends a panic alert to the server and parses the reply. The nested AcionarPanicoObj serves as
 * both the request and the reply type. enviar stores the request. prepareToSend copies its five
 * fields into the parameter map. prepareToReceive parses the reply into a new AcionarPanicoObj
 * that replaces the stored request.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the driver's panic alert, with the last known position and the ride in progress, to the
 * central.
 */
public class AcionarPanicoService extends CoreCommOkHttp {

    private static final String URL = "taxista/panico";

    private static final String TAXISTA_ID      = "taxista_id";
    private static final String USER_ID         = "user_id";
    private static final String SOLICITACAO_ID  = "solicitacao_id";
    private static final String LATITUDE        = "latitude";
    private static final String LONGITUDE       = "longitude";

    private AcionarPanicoObj objeto;

    public AcionarPanicoService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        // Sent from the overlay service, which has no screen for a progress dialog.
        setShowProgress(false);
        // This is the only service in this package that turns forced retry on; the others leave
        // the base class default.
        setForceRetry(true);
    }

    @Override
    protected Serializable prepareToReceive(String resp) {
        objeto = new Gson().fromJson(resp, AcionarPanicoObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> sendData = new HashMap<>();

        addParam(sendData, TAXISTA_ID,     objeto.getTaxista_id());
        addParam(sendData, USER_ID,        objeto.getUser_id());
        // Empty when no ride is in progress; addParam then leaves it out.
        addParam(sendData, SOLICITACAO_ID, objeto.getSolicitacao_id());
        // Latitude and longitude are boxed Double, so either may be null when the caller set no
        // position; they are handed to addParam as they are.
        addParam(sendData, LATITUDE,       objeto.getLatitude());
        addParam(sendData, LONGITUDE,      objeto.getLongitude());

        return sendData;
    }

    @Override
    public boolean enviar(DefaultObj o) {
        // A DefaultObj of any other type fails this cast with ClassCastException before the base
        // send runs.
        objeto = (AcionarPanicoObj) o;
        return super.enviar();
    }

    /**
     * Request and response of the panic alert; the response carries only DefaultObj's fields.
     */
    public static class AcionarPanicoObj extends DefaultObj {

        /**
         * A fixed serialVersionUID keeps the Java-serialized form of this object readable across
         * builds, as long as the fields stay compatible.
         */
        private static final long serialVersionUID = 6203918824513576730L;

        /**
         * Gson maps reply keys to these field names when parsing, so renaming a field stops it
         * from being filled from the reply.
         */
        private String taxista_id;
        private String user_id;
        private String solicitacao_id;
        private Double latitude;
        private Double longitude;

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getSolicitacao_id() {
            return solicitacao_id;
        }

        public void setSolicitacao_id(String solicitacao_id) {
            this.solicitacao_id = solicitacao_id;
        }

        public Double getLatitude() {
            return latitude;
        }

        public void setLatitude(Double latitude) {
            this.latitude = latitude;
        }

        public Double getLongitude() {
            return longitude;
        }

        public void setLongitude(Double longitude) {
            this.longitude = longitude;
        }
    }
}
