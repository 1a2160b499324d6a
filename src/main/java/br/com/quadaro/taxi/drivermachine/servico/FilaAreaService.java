/*
 * Requests the queue of one area from fila/area, sending only area_id, and parses the reply into a
 * ListaFilaAreaObj with Gson. The same type serves as both request and reply. enviar stores the
 * request in objeto, prepareToSend reads its area id, and prepareToReceive overwrites objeto with
 * the parsed reply.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaFilaAreaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the taxis queued in an area.
 */
public class FilaAreaService extends CoreCommOkHttp {

    private static final String URL = "fila/area";

    private static final String AREA_ID = "area_id";

    /**
     * Set by enviar and read by prepareToSend, so enviar has to come first; after the reply it
     * holds the parsed ListaFilaAreaObj.
     */
    private ListaFilaAreaObj objeto;

    //###################### Métodos de acesso ####################################################

    public FilaAreaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, ListaFilaAreaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, AREA_ID, objeto.getArea_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // A DefaultObj of another subtype throws ClassCastException here.
        objeto = (ListaFilaAreaObj) o;
        return super.enviar();
    }

}
