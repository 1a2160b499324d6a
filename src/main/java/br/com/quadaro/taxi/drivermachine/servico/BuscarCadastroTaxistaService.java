/*
 * Fetches the driver's registration data. enviar stores the BuscarCadastroTaxistaObj request.
 * prepareToSend sends its id and user_id. prepareToReceive parses the reply into a new
 * BuscarCadastroTaxistaObj that replaces the request. Like the other lookup services here, it
 * passes true as the last constructor argument, while the services that change state pass false.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.BuscarCadastroTaxistaObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the registration data of the driver, to edit it.
 */
public class BuscarCadastroTaxistaService extends CoreCommOkHttp {

    private static final String URL = "taxista/buscarCadastro";

    /**
     * The driver id goes under the key "id" here, not "taxista_id" as in the other services in
     * this package.
     */
    private static final String TAXISTA_ID = "id";
    private static final String USER_ID    = "user_id";

    private BuscarCadastroTaxistaObj objeto;

    //###################### Métodos de acesso ####################################################

    public BuscarCadastroTaxistaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, BuscarCadastroTaxistaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, TAXISTA_ID, objeto.getId());
        addParam(send, USER_ID,    objeto.getUser_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // The cast throws ClassCastException for any other DefaultObj type.
        objeto = (BuscarCadastroTaxistaObj) o;
        return super.enviar();
    }

}
