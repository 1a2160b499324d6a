/*
 * Sends a password change to taxista/trocaSenha and parses the reply into a TrocarSenhaObj. enviar
 * keeps the request object, prepareToSend copies its five values into the map, and
 * prepareToReceive replaces the field with the server's answer.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.TrocarSenhaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class TrocarSenhaService extends CoreCommOkHttp {
    private static final String CONFIRMACAO_NOVA_SENHA = "confirmacao";
    private static final String NOVA_SENHA = "nova_senha";
    private static final String SENHA = "senha_atual";
    private static final String USER_ID = "user_id";
    private static final String LOGIN = "login";
    private static final String URL = "taxista/trocaSenha";

    private TrocarSenhaObj objeto;

    public TrocarSenhaService(Context context, ICallback callback) {
        super(context, callback, URL, false);
        setShowProgress(true);
    }

    @Override
    protected Serializable prepareToReceive(String resultado) {
        // Gson fills the fields named in the reply; fields missing from the JSON keep their
        // default values.
        objeto = new Gson().fromJson(resultado, TrocarSenhaObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> params = new HashMap<>();

        // All five values are sent as given; nothing in this class compares the new password with
        // its confirmation.
        addParam(params, USER_ID, objeto.getUser_id());
        addParam(params, LOGIN, objeto.getLogin());
        addParam(params, SENHA, objeto.getSenha());
        addParam(params, NOVA_SENHA, objeto.getNova_senha());
        addParam(params, CONFIRMACAO_NOVA_SENHA, objeto.getConfirmacao());

        return params;
    }

    @Override
    public boolean enviar(DefaultObj obj) {
        // A request object of another type fails the cast with ClassCastException.
        objeto = (TrocarSenhaObj) obj;
        return super.enviar();
    }

}
