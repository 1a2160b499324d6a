/*
 * Asks the taxista/esqueciSenha path for a password reset, sending user_id and login read from an
 * EsqueciSenhaObj. enviar stores the object and calls the base enviar. prepareToSend builds the
 * map from that stored object, so it needs enviar to have run first. prepareToReceive then
 * overwrites the same field with the Gson-parsed reply.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.EsqueciSenhaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to send a password reset to the driver's login e-mail.
 */
public class EsqueciSenhaService extends CoreCommOkHttp {

    private static final String URL = "taxista/esqueciSenha";

    private static final String USER_ID = "user_id";
    private static final String LOGIN   = "login";

    /**
     * Serves both directions: it is the request while sending and the reply object once
     * prepareToReceive has parsed it.
     */
    private EsqueciSenhaObj objeto;

    //###################### Métodos de acesso ####################################################

    public EsqueciSenhaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, EsqueciSenhaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, USER_ID, objeto.getUser_id());
        addParam(send, LOGIN,   objeto.getLogin());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // An object that is not an EsqueciSenhaObj fails here with ClassCastException, so nothing
        // is sent.
        objeto = (EsqueciSenhaObj) o;
        return super.enviar();
    }

}
