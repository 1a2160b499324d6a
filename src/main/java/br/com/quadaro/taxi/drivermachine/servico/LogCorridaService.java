/*
 * Uploads a ride's GPX route and log text to solicitacao/logCorrida together with the user, driver
 * and ride ids. Its nested LogCorridaObj is the type for both the request and the Gson-parsed
 * reply. enviar stores the object in objeto, prepareToSend copies five getters into the map, and
 * prepareToReceive replaces objeto with the reply. The constructor turns off the progress flag as
 * well as error messages.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads the recorded route (GPX) and log of a ride when the server asks for them by push.
 */
public class LogCorridaService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/logCorrida";

    private static final String USER_ID        = "user_id";
    private static final String TAXISTA_ID     = "taxista_id";
    private static final String SOLICITACAO_ID = "solicitacao_id";
    private static final String TRAJETO_GPX    = "trajeto_gpx";
    private static final String LOG_CORRIDA    = "log_corrida";

    /**
     * The nested type declared below, not a class from the obj.json package; it holds the upload
     * until sending and the reply after prepareToReceive.
     */
    private LogCorridaObj objeto;

    //###################### Métodos de acesso ####################################################

    public LogCorridaService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(false);
        // Started by a push, with no screen to show errors on.
        setShowErrorMessage(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, LogCorridaObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();

        addParam(send, USER_ID,        objeto.getUser_id());
        addParam(send, TAXISTA_ID,     objeto.getTaxista_id());
        addParam(send, SOLICITACAO_ID, objeto.getSolicitacao_id());
        addParam(send, TRAJETO_GPX,    objeto.getTrajeto_gpx());
        // The getter is named getLogCorrida, but the key sent is log_corrida, the same as the
        // field name.
        addParam(send, LOG_CORRIDA,    objeto.getLogCorrida());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // A DefaultObj that is not a LogCorridaObj throws ClassCastException here.
        objeto = (LogCorridaObj) o;
        return super.enviar();
    }

    //##################################### Classe do OBJETO da comunicação ##############################

    public static class LogCorridaObj extends DefaultObj {

        /**
         * A fixed id, so serialized instances stay readable after changes to the class that would
         * alter a computed id.
         */
        private static final long serialVersionUID = -4418309265127750392L;

        /**
         * The field names match the JSON keys one for one, which lets Gson fill them by name in
         * prepareToReceive without any annotations.
         */
        private String user_id;
        private String taxista_id;
        private String solicitacao_id;
        private String trajeto_gpx;
        private String log_corrida;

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

        public String getSolicitacao_id() {
            return solicitacao_id;
        }

        public void setSolicitacao_id(String solicitacao_id) {
            this.solicitacao_id = solicitacao_id;
        }

        public String getTrajeto_gpx() {
            return trajeto_gpx;
        }

        public void setTrajeto_gpx(String trajeto_gpx) {
            this.trajeto_gpx = trajeto_gpx;
        }

        public String getLogCorrida() {
            return log_corrida;
        }

        /**
         * The camel-case setter name differs from the field; Gson goes by the field log_corrida,
         * so this name matters only to Java callers.
         */
        public void setLogCorrida(String log_corrida) {
            this.log_corrida = log_corrida;
        }
    }
}
