/*
 * Fetches the messages of one conversation that come after a given one. enviar keeps the
 * ListaMensagensObj in objeto and starts the send. prepareToSend sends its conversa_id, taxista_id
 * and ultima, and prepareToReceive parses the reply into a ListaMensagensObj that takes the
 * request's place in the field.
 */
package br.com.quadaro.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaMensagensObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the messages of a conversation after the last one already received.
 */
public class ListaMensagensService extends CoreCommOkHttp {

    private static final String URL = "mensageria/mensagens";

    private static final String CONVERSA_ID = "conversa_id";
    private static final String TAXISTA_ID  = "taxista_id";
    private static final String ULTIMA      = "ultima";

    private ListaMensagensObj objeto;

    //###################### Métodos de acesso ####################################################

    public ListaMensagensService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        // Replaces the request in objeto with the reply, so enviar must be called again before the
        // next send.
        objeto = g.fromJson(resposta, ListaMensagensObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, CONVERSA_ID, objeto.getConversa_id());
        addParam(send, TAXISTA_ID,  objeto.getTaxista_id());
        // ultima comes straight from the caller's object, so the caller must set it to its newest
        // message for only newer ones to come back.
        addParam(send, ULTIMA,      objeto.getUltima());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Fails with ClassCastException for any other DefaultObj class.
        objeto = (ListaMensagensObj) o;
        return super.enviar();
    }

}
