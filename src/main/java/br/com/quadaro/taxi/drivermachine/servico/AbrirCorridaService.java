/*
 * Sends a ride that the driver opens himself and reads back the server's answer. enviar keeps the
 * SolicitarTaxiObj in objeto and then calls the base send. prepareToSend reads that kept object,
 * so it depends on enviar having run first on this instance. prepareToReceive parses the reply
 * into a new SolicitarTaxiObj and puts it in objeto, so after a reply the field holds the answer,
 * not the request.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.SolicitarTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a ride that the driver starts himself, already assigned to him; the request goes as one
 * JSON string and the reply carries the new request's id and status.
 */
public class AbrirCorridaService extends CoreCommOkHttp {
    private static final String URL = "taxista/abrirCorrida";
    private static final String USER_ID = "user_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String SOLICITACAO = "solicitacao";

    private SolicitarTaxiObj objeto;

    public AbrirCorridaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String resultado) {
        objeto = new Gson().fromJson(resultado, SolicitarTaxiObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<>();
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, TAXISTA_ID, objeto.getSolicitacao().getTaxista_id());
        // The whole solicitacao goes as one Gson JSON string, while user_id and taxista_id also go
        // as separate fields. The taxista_id is read from inside the solicitacao, so
        // getSolicitacao() must not be null or this method throws.
        addParam(params, SOLICITACAO, new Gson().toJson(objeto.getSolicitacao()));
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        objeto = (SolicitarTaxiObj) obj;
        return super.enviar();
    }

}
