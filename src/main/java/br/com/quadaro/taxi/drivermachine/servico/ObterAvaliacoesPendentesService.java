/*
 * Fetches pending evaluations for one driver. enviar stores the caller's ObterPendentesObj, and
 * prepareToSend sends only its taxista_id. prepareToReceive parses the reply with Gson into a
 * fresh ObterPendentesObj that replaces the stored one.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterPendentesObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks whether the app review or the NPS survey is due for the driver.
 */
public class ObterAvaliacoesPendentesService extends CoreCommOkHttp {

    private static final String URL = "avaliacao/obterPendentes";

    private static final String TAXISTA_ID = "taxista_id";

    /**
     * Request object until the reply is parsed, then the reply; nothing from the request is
     * carried over into it.
     */
    private ObterPendentesObj objeto;

    //###################### Métodos de acesso ####################################################

    public ObterAvaliacoesPendentesService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, ObterPendentesObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        // Only the driver id goes out, and no user_id is added, unlike the other services here.
        addParam(send, TAXISTA_ID, objeto.getTaxista_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Must be set before the send so prepareToSend finds it; any other DefaultObj type fails
        // with ClassCastException.
        objeto = (ObterPendentesObj) o;
        return super.enviar();
    }

}
