/*
 * Reports a ride event of the ARREDORES_DO_LOCAL kind to solicitacao/registroCorrida, together
 * with the driver's current position. enviar fills the request object's ride id, user token and
 * driver id from stored setup objects, and its coordinates from the current GPS fix, then calls
 * the base enviar. prepareToSend reads that object, and prepareToReceive swaps it for the parsed
 * reply while keeping the request's registro value.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.gps.GPSDataObj;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.RegistroCorridaEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.RegistrarEventoCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.SolicitacaoSetupObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.location.LocationGooglePlayRetriever;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RegistrarArredoresService extends CoreCommOkHttp {

    private static final String URL                     = "solicitacao/registroCorrida";

    private static final String SOLICITACAO_ID          = "id";
    private static final String SOLICITACAO_PARADA_ID   = "solicitacao_parada_id";
    private static final String USER_ID                 = "user_id";
    private static final String TAXI_ID                 = "taxista_id";
    private static final String REGISTRO                = "registro";
    private static final String LAT                     = "lat";
    private static final String LNG                     = "lng";
    private static final String TRAJETO_POLYLINE        = "trajeto_polyline";

    private RegistrarEventoCorridaTaxistaObj objeto;

    /**
     * Holds the request's registro across the Gson parse in prepareToReceive.
     */
    private String registro_aux;

    //###################### Métodos de acesso ####################################################

    public RegistrarArredoresService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {

        Gson g = new Gson();

        // registro is saved before Gson replaces objeto and is then copied onto the reply, so the
        // returned object keeps the caller's value even if the JSON lacks it.
        registro_aux = objeto.getRegistro();
        objeto = g.fromJson(resposta, RegistrarEventoCorridaTaxistaObj.class);
        objeto.setRegistro(registro_aux);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> send = new HashMap<>();

        addParam(send, USER_ID,                 objeto.getUser_id());
        addParam(send, TAXI_ID,                 objeto.getTaxista_id());
        addParam(send, SOLICITACAO_ID,          objeto.getId());
        // registro is always the ARREDORES_DO_LOCAL constant here, not objeto.getRegistro(), so
        // the caller's registro appears only in the returned object.
        addParam(send, REGISTRO,                RegistroCorridaEnum.ARREDORES_DO_LOCAL.getData());
        addParam(send, LAT,                     objeto.getLat());
        addParam(send, LNG,                     objeto.getLng());
        // The stop id and polyline come only from the caller, because enviar does not fill them;
        // the no-argument enviar therefore sends them as a new object leaves them.
        addParam(send, SOLICITACAO_PARADA_ID,   objeto.getSolicitacaoParadaId());
        addParam(send, TRAJETO_POLYLINE,        objeto.getTrajetoPolyline());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar() {
        // A blank object is enough here because enviar(DefaultObj) supplies the id, user, driver
        // and position itself.
        return enviar(new RegistrarEventoCorridaTaxistaObj());
    }

    public boolean enviar(DefaultObj o) {

        objeto = (RegistrarEventoCorridaTaxistaObj) o;

        SolicitacaoSetupObj solicitacaoObj = SolicitacaoSetupObj.carregar(ctx);
        // These three values overwrite anything the caller set, and come from the saved ride, the
        // FCM token and the driver setup.
        objeto.setId(solicitacaoObj.getSolicitacaoID());

        FcmConfigObj fcmObj = FcmConfigObj.carregar(ctx);
        objeto.setUser_id(fcmObj.getToken());

        TaxiSetupObj taxiobj = TaxiSetupObj.carregar(ctx);
        objeto.setTaxista_id(taxiobj.getTaxistaID());

        GPSDataObj currentGPSData = LocationGooglePlayRetriever.getInstance(ctx).getCurrentGPSData();

        // Without a GPS fix the coordinates stay as the caller set them, which for the no-argument
        // form means unset.
        if (currentGPSData != null) {
            objeto.setLat(currentGPSData.getLatitude());
            objeto.setLng(currentGPSData.getLongitude());
        }

        return super.enviar();
    }

}
