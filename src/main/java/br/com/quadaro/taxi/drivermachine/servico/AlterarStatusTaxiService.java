/*
 * Changes the taxi's status on the server and parses the reply into an AlterarStatusTaxiObj.
 * enviar stores the request in objeto and calls the base send. prepareToSend reads four values
 * from objeto. prepareToReceive replaces objeto with the parsed reply. Unlike most services here
 * that act on a ride, this one shows no progress indicator.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.AlterarStatusTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes the taxi status (free or busy); the reply carries the status the server kept.
 */
public class AlterarStatusTaxiService extends CoreCommOkHttp {

    private static final String URL = "taxista/alterarStatus";

    private static final String USER_ID           = "user_id";
    private static final String TAXISTA_ID        = "taxista_id";
    private static final String STATUS            = "status";
    private static final String BOTAO_PRESSIONADO = "botao_pressionado";

    private AlterarStatusTaxiObj objeto;

    //###################### Métodos de acesso ####################################################

    public AlterarStatusTaxiService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        // The parsed reply overwrites objeto, so until enviar is called again with a new request,
        // the field no longer holds what was sent.
        objeto = g.fromJson(resposta, AlterarStatusTaxiObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, USER_ID,           objeto.getUser_id());
        addParam(send, TAXISTA_ID,        objeto.getTaxista_id());
        addParam(send, STATUS,            objeto.getStatus());
        // botao_pressionado is passed through exactly as getBotao_pressionado returns it, with no
        // check here.
        addParam(send, BOTAO_PRESSIONADO, objeto.getBotao_pressionado());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // A DefaultObj of any other type fails this cast with ClassCastException before anything
        // is sent.
        objeto = (AlterarStatusTaxiObj) o;
        return super.enviar();
    }

}
