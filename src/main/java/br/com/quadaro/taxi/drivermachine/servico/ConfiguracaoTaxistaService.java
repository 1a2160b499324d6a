/*
 * Fetches the configuration of the driver's bandeira. enviar keeps the ConfiguracaoObj request and
 * calls the base send. prepareToSend sends only the driver id from it. prepareToReceive parses the
 * reply into a new ConfiguracaoObj that replaces the request in the same field.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ConfiguracaoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the fleet configuration that applies to the driver.
 */
public class ConfiguracaoTaxistaService extends CoreCommOkHttp {

    private static final String URL = "bandeira/configuracao";

    private static final String TAXISTA_ID = "taxista_id";

    private ConfiguracaoObj objeto;

    //###################### Métodos de acesso ####################################################

    public ConfiguracaoTaxistaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, ConfiguracaoObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        // This request object uses the camelCase getTaxistaId, unlike the getTaxista_id accessors
        // elsewhere, yet the key sent is still "taxista_id".
        addParam(send, TAXISTA_ID, objeto.getTaxistaId());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // A DefaultObj of any other type fails this cast with ClassCastException.
        objeto = (ConfiguracaoObj) o;
        return super.enviar();
    }

}
