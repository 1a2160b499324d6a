/*
 * Reports a logout to taxista/logout with user_id, login and the driver id under the key "id", all
 * read from a LogoutTaxistaObj. enviar stores the object and calls the base enviar. prepareToSend
 * reads it, and prepareToReceive replaces it with the Gson-parsed reply. The constructor switches
 * progress off.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.LogoutTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Tells the server the driver logged out; nobody waits for the reply.
 */
public class LogoutTaxistaService extends CoreCommOkHttp {

    private static final String URL = "taxista/logout";

    private static final String USER_ID    = "user_id";
    private static final String LOGIN      = "login";
    /**
     * The driver's id is sent under "id", not taxista_id as in the other services, and is read
     * from getId.
     */
    private static final String TAXISTA_ID = "id";

    /**
     * Request until the reply is parsed, then the reply; prepareToSend needs enviar to have set
     * it.
     */
    private LogoutTaxistaObj objeto;

    //###################### Métodos de acesso ####################################################

    public LogoutTaxistaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(false);
        // Runs in the background, so errors go to the callback instead of a dialog.
        setShowErrorMessage(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, LogoutTaxistaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, USER_ID,    objeto.getUser_id());
        addParam(send, LOGIN,      objeto.getLogin());
        addParam(send, TAXISTA_ID, objeto.getId());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Another DefaultObj subtype throws ClassCastException here, so no request is made.
        objeto = (LogoutTaxistaObj) o;
        return super.enviar();
    }

}
