/*
 * Records one ride event on the server. enviar stores the caller's
 * RegistrarEventoCorridaTaxistaObj, overwrites its lat and lng with the latest GPS fix when one
 * exists, and starts the send. prepareToSend reads the ride id, event, ids, position, stop id and
 * route polyline from that object. prepareToReceive parses the reply into a new object and carries
 * over the event string sent. A progress dialog is requested, unlike the background services in
 * this package.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a step of the ride (arrived, passenger entered, stop confirmed...) together with the
 * current position; the reply carries the new ride status.
 */
public class RegistrarEventoCorridaTaxistaService extends CoreCommOkHttp {

    private static final String URL                     = "solicitacao/registroCorrida";

    private static final String SOLICITACAO_ID          = "id";
    private static final String SOLICITACAO_PARADA_ID   = "solicitacao_parada_id";
    private static final String USER_ID                 = "user_id";
    private static final String TAXI_ID                 = "taxista_id";
    private static final String REGISTRO                = "registro";
    private static final String LAT                     = "lat";
    private static final String LNG                     = "lng";
    private static final String TRAJETO_POLYLINE        = "trajeto_polyline";

    /**
     * Shared by all three methods. prepareToReceive reads the sent registro from it before
     * replacing it, so the reply must be handled by the same instance that sent the request.
     */
    private RegistrarEventoCorridaTaxistaObj objeto;

    //###################### Métodos de acesso ####################################################

    public RegistrarEventoCorridaTaxistaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {

        Gson g = new Gson();

        // The reply does not carry the step, so the one sent is copied back for the caller.
        String registro = objeto.getRegistro();
        objeto = g.fromJson(resposta, RegistrarEventoCorridaTaxistaObj.class);
        objeto.setRegistro(registro);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();

        addParam(send, USER_ID,                 objeto.getUser_id());
        addParam(send, TAXI_ID,                 objeto.getTaxista_id());
        // The ride id goes out under the plain key id.
        addParam(send, SOLICITACAO_ID,          objeto.getId());
        addParam(send, REGISTRO,                objeto.getRegistro());
        addParam(send, LAT,                     objeto.getLat());
        addParam(send, LNG,                     objeto.getLng());
        addParam(send, SOLICITACAO_PARADA_ID,   objeto.getSolicitacaoParadaId());
        addParam(send, TRAJETO_POLYLINE,        objeto.getTrajetoPolyline());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        objeto = (RegistrarEventoCorridaTaxistaObj) o;

        // The position is taken at send time; without a GPS fix it stays as the caller left it.
        GPSDataObj currentGPSData = LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData();
        // getCurrentGPSData can return null, hence the check. Example: with a fix at latitude
        // -23.5 and longitude -46.6, those two values replace whatever the caller set before the
        // request is built.
        if (currentGPSData != null) {
            objeto.setLat(currentGPSData.getLatitude());
            objeto.setLng(currentGPSData.getLongitude());
        }

        // Position is fixed at this point; a retry that calls prepareToSend again reuses these
        // same coordinates from objeto.
        return super.enviar();
    }

}
