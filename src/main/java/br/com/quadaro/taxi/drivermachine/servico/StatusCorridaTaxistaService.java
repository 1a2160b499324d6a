/*
 * Requests the status of one ride. enviar stores a StatusCorridaTaxistaObj, and prepareToSend
 * sends user id, driver id and the ride id under key id. prepareToReceive replaces the stored
 * object with the reply parsed by Gson. Nothing from the request is copied into the reply, and no
 * progress dialog is requested.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.StatusCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Polls the status of the driver's current ride.
 */
public class StatusCorridaTaxistaService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/statusCorridaTaxista";

    private static final String USER_ID        = "user_id";
    private static final String TAXISTA_ID     = "taxista_id";
    private static final String SOLICITACAO_ID = "id";

    /**
     * Holds the request until prepareToReceive swaps in the parsed status.
     */
    private StatusCorridaTaxistaObj objeto;

    //###################### Métodos de acesso ####################################################

    public StatusCorridaTaxistaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, StatusCorridaTaxistaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, USER_ID,        objeto.getUser_id());
        addParam(send, TAXISTA_ID,     objeto.getTaxista_id());
        // The ride id uses the key id, the same key the ride event service uses.
        addParam(send, SOLICITACAO_ID, objeto.getId());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Must run before the send; a DefaultObj of another type throws ClassCastException here.
        objeto = (StatusCorridaTaxistaObj) o;
        return super.enviar();
    }

}
