/*
 * Fetches the current terms from termos/obterTermos and parses the JSON into an
 * ObterTermoAtualObj. enviar keeps the request object so prepareToSend can read the driver id, and
 * the parsed reply then replaces it.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterTermoAtualObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterTermoAtualService extends CoreCommOkHttp {

    private static final String URL = "termos/obterTermos";

    private static final String TAXISTA_ID = "taxista_id";
    private static final String TIPO      = "tipo";

    /*
     |
     |  Dados da classe
     |
     */

    private ObterTermoAtualObj objeto;


    //###################### Métodos de acesso ####################################################

    public ObterTermoAtualService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
        // Progress is shown, but error messages are switched off for this request.
        setShowErrorMessage(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resp) {
        Gson g = new Gson();
        objeto = g.fromJson(resp, ObterTermoAtualObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> sendData = new HashMap<>();
        // The driver id is sent only when Util.ehVazio reports it as not empty, so a request
        // object with no driver id still goes out carrying just tipo.
        if(!Util.ehVazio(objeto.getTaxista_id())) {
            addParam(sendData, TAXISTA_ID, objeto.getTaxista_id());
        }
        // tipo is always the fixed value "T", whatever the request object holds.
        addParam(sendData, TIPO,        "T");

        return sendData;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        objeto = (ObterTermoAtualObj) o;
        return super.enviar();
    }
}
