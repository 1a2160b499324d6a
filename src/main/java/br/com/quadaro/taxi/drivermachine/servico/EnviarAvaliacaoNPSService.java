/*
 * Posts a driver's NPS answer to avaliacao/nps as four form parameters and turns the JSON reply
 * into an EnviarAvaliacaoNPSObj with Gson. A caller passes the request object to enviar, which
 * keeps it in objeto and hands over to the base class. prepareToSend reads that kept object to
 * build the parameter map, and prepareToReceive later replaces objeto with the parsed reply. The
 * constructor calls setShowProgress(false).
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.EnviarAvaliacaoNPSObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends the driver's NPS answer (score and comment) or the refusal to answer.
 */
public class EnviarAvaliacaoNPSService extends CoreCommOkHttp {

    private static final String URL = "avaliacao/nps";

    private static final String TAXISTA_ID    = "taxista_id";
    private static final String NEGADO        = "negado";
    private static final String NOTA          = "nota";
    private static final String JUSTIFICATIVA = "justificativa";

    /**
     * Holds the request from enviar until prepareToSend reads it, then the parsed reply. If
     * prepareToSend ran before any enviar, the getter calls on it would throw
     * NullPointerException.
     */
    private EnviarAvaliacaoNPSObj objeto;

    //###################### Métodos de acesso ####################################################

    public EnviarAvaliacaoNPSService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, EnviarAvaliacaoNPSObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, TAXISTA_ID,    objeto.getTaxistaId());
        addParam(send, NEGADO,        objeto.getNegado());
        addParam(send, NOTA,          objeto.getNota());
        addParam(send, JUSTIFICATIVA, objeto.getJustificativa());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Any other DefaultObj subtype throws ClassCastException here, before the base enviar is
        // reached.
        objeto = (EnviarAvaliacaoNPSObj) o;
        return super.enviar();
    }

}
