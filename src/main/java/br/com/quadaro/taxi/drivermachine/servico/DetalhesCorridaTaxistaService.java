package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.DetalhesCorridaTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the details of a ride: the one given by id, or, without an id, the driver's current
 * ride (a reply without response means there is none).
 */
public class DetalhesCorridaTaxistaService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/detalhesTaxista";

    private static final String USER_ID        = "user_id";
    private static final String TAXISTA_ID     = "taxista_id";
    private static final String SOLICITACAO_ID = "id";

    private DetalhesCorridaTaxistaObj objeto;

    //###################### Métodos de acesso ####################################################

    public DetalhesCorridaTaxistaService(Context ctx, boolean exibirProgresso, ICallback callBack) {
        super(ctx, callBack, URL, true);
        // The caller decides whether the progress indicator shows. Every other service here fixes
        // it in the constructor.
        setShowProgress(exibirProgresso);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        // The parsed reply replaces the request in objeto, so the ids that were sent are no longer
        // held here. Gson returns null for an empty reply.
        objeto = g.fromJson(resposta, DetalhesCorridaTaxistaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        // These values come from the object set in enviar, so enviar must run before the request
        // is built.
        addParam(send, USER_ID,        objeto.getUser_id());
        addParam(send, TAXISTA_ID,     objeto.getTaxista_id());
        // Left out when asking for the current ride.
        addParam(send, SOLICITACAO_ID, objeto.getId());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Any other DefaultObj subtype fails here with ClassCastException, before a request is
        // made.
        objeto = (DetalhesCorridaTaxistaObj) o;
        return super.enviar();
    }

}
