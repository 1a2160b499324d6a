/*
 * Requests the queue at one support point from fila/pontoApoio, sending only ponto_apoio_id, and
 * parses the reply into a ListaFilaPAObj with Gson. The same type serves as both request and
 * reply. enviar stores the request in objeto, prepareToSend reads the support point id, and
 * prepareToReceive overwrites objeto with the parsed reply.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaPAObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the taxis queued at a support point.
 */
public class FilaPAService extends CoreCommOkHttp {

    private static final String URL = "fila/pontoApoio";

    private static final String PONTO_APOIO_ID = "ponto_apoio_id";

    /**
     * Request until the reply arrives, then the parsed ListaFilaPAObj; prepareToSend relies on
     * enviar having set it.
     */
    private ListaFilaPAObj objeto;

    //###################### Métodos de acesso ####################################################

    public FilaPAService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, ListaFilaPAObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, PONTO_APOIO_ID, objeto.getPonto_apoio_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Another DefaultObj subtype throws ClassCastException here.
        objeto = (ListaFilaPAObj) o;
        return super.enviar();
    }

}
