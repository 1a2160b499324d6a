/*
 * Cancels a ride from the driver's side and parses the reply into a CancelarCorridaTaxiObj. enviar
 * stores the request in objeto and calls the base send. prepareToSend reads five values from that
 * stored object, so it depends on enviar running first. prepareToReceive then replaces objeto with
 * the parsed reply, so the field holds the request only until the answer arrives.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CancelarCorridaTaxiObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Cancels the current ride on the driver's side, with the chosen reason.
 */
public class CancelarCorridaTaxiService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/cancelarTaxista";

    /**
     * The ride id goes under the plain key "id", while taxista_id and user_id keep their full
     * names.
     */
    private static final String SOLICITACAO_ID         = "id";
    private static final String USER_ID                = "user_id";
    private static final String TAXISTA_ID             = "taxista_id";
    private static final String MOTIVO_CANCELAMENTO_ID = "motivo_cancelamento_id";
    /**
     * The constant name is shorter than the key: the server receives
     * "confirmou_mensagem_cancelamento", with the value of getConfirmouMensagemCancelamento.
     */
    private static final String CONFIRMOU_MENSAGEM     = "confirmou_mensagem_cancelamento";

    private CancelarCorridaTaxiObj objeto;

    //###################### Métodos de acesso ####################################################

    public CancelarCorridaTaxiService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, CancelarCorridaTaxiObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, SOLICITACAO_ID,         objeto.getId());
        addParam(send, USER_ID,                objeto.getUser_id());
        addParam(send, TAXISTA_ID,             objeto.getTaxista_id());
        addParam(send, MOTIVO_CANCELAMENTO_ID, objeto.getMotivo_cancelamento_id());
        addParam(send, CONFIRMOU_MENSAGEM,     objeto.getConfirmouMensagemCancelamento());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Any DefaultObj that is not a CancelarCorridaTaxiObj fails this cast with
        // ClassCastException before the request is built.
        objeto = (CancelarCorridaTaxiObj) o;
        return super.enviar();
    }

}
