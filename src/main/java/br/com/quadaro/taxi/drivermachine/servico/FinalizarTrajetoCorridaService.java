/*
 * Sends the route a ride took to solicitacao/finalizarTrajeto: the ride id, user and driver ids,
 * distance, duration, stopped time, value and a latitude/longitude, all read from a
 * FinalizarTrajetoObj. enviar stores that object and calls the base enviar. prepareToSend maps
 * each getter to its key, and prepareToReceive replaces objeto with the Gson-parsed reply.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.FinalizarTrajetoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the route the ride took so the server validates the meter value.
 */
public class FinalizarTrajetoCorridaService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/finalizarTrajeto";

    /**
     * The ride id goes out under the plain key "id", while LogCorridaService sends it as
     * solicitacao_id.
     */
    private static final String SOLICITACAO_ID = "id";
    private static final String USER_ID        = "user_id";
    private static final String TAXISTA_ID     = "taxista_id";
    private static final String DISTANCIA      = "distancia";
    private static final String DURACAO        = "duracao";
    private static final String TEMPO_PARADO   = "tempo_parado";
    private static final String VALOR          = "valor";
    private static final String LAT            = "lat";
    private static final String LNG            = "lng";

    /**
     * Read by prepareToSend after enviar sets it; replaced by the parsed reply in
     * prepareToReceive.
     */
    private FinalizarTrajetoObj objeto;

    //###################### Métodos de acesso ####################################################

    public FinalizarTrajetoCorridaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, FinalizarTrajetoObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, SOLICITACAO_ID, objeto.getId());
        addParam(send, USER_ID,        objeto.getUser_id());
        addParam(send, TAXISTA_ID,     objeto.getTaxista_id());
        // Distance, duration, stopped time and value are passed on exactly as the getters return
        // them; any unit or rounding comes from FinalizarTrajetoObj, not from this method.
        addParam(send, DISTANCIA,      objeto.getDistancia());
        addParam(send, DURACAO,        objeto.getDuracao());
        addParam(send, TEMPO_PARADO,   objeto.getTempo_parado());
        addParam(send, VALOR,          objeto.getValor());
        addParam(send, LAT,            objeto.getLat());
        addParam(send, LNG,            objeto.getLng());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // A DefaultObj of another subtype throws ClassCastException here, before any request is
        // made.
        objeto = (FinalizarTrajetoObj) o;
        return super.enviar();
    }

}
