/*
 * Sends the driver's acceptance of one ride request and turns the JSON reply into an
 * AceitarCorridaObj. enviar keeps the request in objeto before calling the base send.
 * prepareToSend builds the four parameters from that kept object, so it depends on enviar running
 * first. prepareToReceive then replaces objeto with the parsed reply, so the same field holds the
 * request before the reply and the reply after it.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.AceitarCorridaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the driver's acceptance of a ride; the reply says whether the ride was won, lost or must wait.
 */
public class AceitarCorridaService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/aceitar";

    /**
     * The ride request's id goes under the plain key "id", while the panic alert sends a ride id
     * as "solicitacao_id".
     */
    private static final String SOLICITACAO_ID = "id";
    private static final String USER_ID        = "user_id";
    private static final String TAXISTA_ID     = "taxista_id";
    private static final String ESTADO_ACEITE  = "estado_aceite";

    private AceitarCorridaObj objeto;

    //###################### Métodos de acesso ####################################################

    public AceitarCorridaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, AceitarCorridaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, SOLICITACAO_ID, objeto.getId());
        addParam(send, USER_ID,        objeto.getUser_id());
        addParam(send, TAXISTA_ID,     objeto.getTaxista_id());
        addParam(send, ESTADO_ACEITE,  objeto.getEstadoAceite());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Passing any DefaultObj other than an AceitarCorridaObj fails this cast with
        // ClassCastException before anything is sent.
        objeto = (AceitarCorridaObj) o;
        return super.enviar();
    }

}
