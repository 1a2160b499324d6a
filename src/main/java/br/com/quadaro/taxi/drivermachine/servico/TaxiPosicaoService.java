/*
 * Reports the taxi position and related readings. enviar stores the caller's TaxiPosicaoObj
 * without adding anything to it. prepareToSend copies ten values from it into the parameter map,
 * and prepareToReceive swaps in the reply parsed by Gson. Both the progress dialog and error
 * display are switched off.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TaxiPosicaoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the taxi position; the reply carries the support point, queue and polling intervals.
 */
public class TaxiPosicaoService extends CoreCommOkHttp {

    private static final String URL = "taxista/posicao";

    private static final String USER_ID         = "user_id";
    private static final String TAXISTA_ID      = "taxista_id";
    private static final String LATITUDE        = "latitude";
    private static final String LONGITUDE       = "longitude";
    private static final String ACURACIA        = "acuracia";
    private static final String VELOCIDADE      = "velocidade";
    private static final String TEMPO_DECORRIDO = "tempo_decorrido";
    private static final String FLUXO           = "fluxo";
    private static final String KM              = "km";
    /**
     * km and sec are sent exactly as the caller set them; nothing here converts or checks them.
     */
    private static final String SEC             = "sec";

    /**
     * Request object until the reply replaces it.
     */
    private TaxiPosicaoObj objeto;

    //###################### Métodos de acesso ####################################################

    public TaxiPosicaoService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(false);
        // Runs in the background, so errors go to the callback instead of a dialog.
        setShowErrorMessage(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, TaxiPosicaoObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        // Each value is passed as read from objeto; whether a key appears depends on how addParam
        // treats that value.
        addParam(send, USER_ID,         objeto.getUser_id());
        addParam(send, TAXISTA_ID,      objeto.getTaxista_id());
        addParam(send, LATITUDE,        objeto.getLatitude());
        addParam(send, LONGITUDE,       objeto.getLongitude());
        addParam(send, ACURACIA,        objeto.getAcuracia());
        addParam(send, VELOCIDADE,      objeto.getVelocidade());
        addParam(send, TEMPO_DECORRIDO, objeto.getTempoDecorrido());
        addParam(send, FLUXO,           objeto.getFluxo());
        addParam(send, KM,              objeto.getKm());
        addParam(send, SEC,             objeto.getSec());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // No GPS fix is read here, unlike the ride event service, so the caller must fill in the
        // coordinates itself.
        objeto = (TaxiPosicaoObj) o;
        return super.enviar();
    }

}
