/*
 * Fetches the queue listing for one driver from fila/listar, sending only taxista_id, and parses
 * the reply into a ListaFilasObj with Gson. enviar stores the request, prepareToSend reads its
 * driver id, and prepareToReceive overwrites the same field with the reply.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilasObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the support points, areas and queues of areas that the driver can see.
 */
public class ListaFilasService extends CoreCommOkHttp {

    private static final String URL = "fila/listar";

    private static final String TAXISTA_ID = "taxista_id";

    /**
     * Request before the call and parsed reply after it; prepareToSend relies on enviar having set
     * it.
     */
    private ListaFilasObj objeto;

    //###################### Métodos de acesso ####################################################

    public ListaFilasService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, ListaFilasObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, TAXISTA_ID, objeto.getTaxista_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // A DefaultObj of another subtype throws ClassCastException here, so only a ListaFilasObj
        // can start the request.
        objeto = (ListaFilasObj) o;
        return super.enviar();
    }

}
