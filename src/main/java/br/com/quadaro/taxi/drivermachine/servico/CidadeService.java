/*
 * Lists the cities of one state. enviar keeps the CidadeObj whose uf is the only parameter.
 * prepareToReceive parses the reply into a new CidadeObj that replaces the kept request. No
 * progress indicator is shown.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CidadeObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the cities of a state (UF).
 */
public class CidadeService extends CoreCommOkHttp {

    private static final String URL = "cidade";

    private static final String UF = "uf";

    private CidadeObj objeto;

    //###################### Métodos de acesso ####################################################

    public CidadeService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, CidadeObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        // Only the state code is sent; unlike the other services here, the request carries no
        // driver or user id.
        addParam(send, UF, objeto.getUf());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Any other DefaultObj type fails this cast with ClassCastException.
        objeto = (CidadeObj) o;
        return super.enviar();
    }

}
