/*
 * Requests one driver queue from fila/filaTaxista, sending only its id, and parses the reply into
 * a ListaFilaFilaAreaObj with Gson. The same type serves as both request and reply. enviar stores
 * the request in objeto, prepareToSend reads the queue id from it, and prepareToReceive replaces
 * objeto with the parsed reply.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaFilaAreaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the taxis in a driver queue.
 */
public class FilaFilaTaxistaService extends CoreCommOkHttp {

    private static final String URL = "fila/filaTaxista";

    /**
     * The constant is named FILA_ID, but the key sent is fila_fila_taxista_id, matching the getter
     * used in prepareToSend.
     */
    private static final String FILA_ID = "fila_fila_taxista_id";

    private ListaFilaFilaAreaObj objeto;

    //###################### Métodos de acesso ####################################################

    public FilaFilaTaxistaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, ListaFilaFilaAreaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, FILA_ID, objeto.getFila_fila_taxista_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // A DefaultObj of another subtype throws ClassCastException here, so only a
        // ListaFilaFilaAreaObj can start the request.
        objeto = (ListaFilaFilaAreaObj) o;
        return super.enviar();
    }

}
