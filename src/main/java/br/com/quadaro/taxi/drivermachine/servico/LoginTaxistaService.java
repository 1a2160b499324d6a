package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.LoginTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Signs the driver in with the login (e-mail or CPF) and password; the reply carries the session
 * data.
 */
public class LoginTaxistaService extends CoreCommOkHttp {
    private static final String URL = "taxista/login";
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String SENHA = "senha";

    private LoginTaxistaObj objeto;

    public LoginTaxistaService(Context ctx, ICallback callback) {
        super(ctx, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String resultado) {
        // The session data from the reply replaces the object that held the login and password
        // that were sent.
        objeto = new Gson().fromJson(resultado, LoginTaxistaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> params = new HashMap<>();
        // These values come from the object stored by enviar, which must be set before the request
        // is built.
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LOGIN, objeto.getLogin());
        addParam(params, SENHA, objeto.getSenha());
        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // Any DefaultObj other than LoginTaxistaObj throws ClassCastException before the e-mail is
        // set.
        objeto = (LoginTaxistaObj) obj;
        // No one is logged in yet, so the login being tried is what goes as Email-Key under the
        // lite app key.
        setEmail(objeto.getLogin());
        return super.enviar();
    }

}
