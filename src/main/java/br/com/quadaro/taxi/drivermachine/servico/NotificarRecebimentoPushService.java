/*
 * Reports to the server that a push reached this device. enviar takes a RetornarPingObj on which
 * the caller has set the push id. It fills in the user id from the stored FCM token and the driver
 * id from the stored taxi setup, then hands off to the base class send. prepareToSend later reads
 * those three values from the same objeto field, and prepareToReceive replaces that field with the
 * reply, parsed by Gson into the same class.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.FcmConfigObj;
import br.com.quadaro.taxi.drivermachine.obj.shared.TaxiSetupObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Answers a ping push, telling the server that this driver's device received it.
 */
public class NotificarRecebimentoPushService extends CoreCommOkHttp {

    private static final String URL = "push/notificarRecebimento";

    private static final String USER_ID    = "user_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String PUSH_ID    = "push_id";

    /**
     * Holds the request until the reply arrives, then the parsed reply. It is set only in enviar,
     * so prepareToSend depends on enviar having run first.
     */
    private RetornarPingObj objeto;

    //###################### Métodos de acesso ####################################################

    public NotificarRecebimentoPushService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(false);
        // Started by a push, with no screen to show errors on.
        setShowErrorMessage(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, RetornarPingObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();

        // user_id carries the FCM token that enviar loaded, not a login identifier.
        addParam(send, USER_ID,    objeto.getUser_id());
        addParam(send, TAXISTA_ID, objeto.getTaxista_id());
        addParam(send, PUSH_ID,    objeto.getPushId());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Passing any other DefaultObj type throws ClassCastException here, before any request is
        // started.
        objeto = (RetornarPingObj) o;

        // The device is identified from the stored setup, as the caller only sets the push id.
        objeto.setUser_id(FcmConfigObj.carregar(ctx).getToken());
        // Both values are loaded through ctx on every send and overwrite whatever the caller put
        // on the object.
        objeto.setTaxista_id(TaxiSetupObj.carregar(ctx).getTaxistaID());

        // The result is whatever the base class send returns; the parameter map is built
        // afterwards by prepareToSend from objeto.
        return super.enviar();
    }

    //##################################### Classe do OBJETO da comunicação ##############################

    public static class RetornarPingObj extends DefaultObj {

        private static final long serialVersionUID = 2871306452298917446L;

        private String user_id;
        private String taxista_id;
        /**
         * Gson maps this field by its own name, so the wire key is push_id even though the
         * accessors are getPushId and setPushId; renaming the field changes the JSON name.
         */
        private String push_id;

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getPushId() {
            return push_id;
        }

        public void setPushId(String push_id) {
            this.push_id = push_id;
        }
    }
}
