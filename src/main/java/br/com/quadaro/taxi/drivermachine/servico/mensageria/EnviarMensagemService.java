/*
 * Sends one text message from the driver to a conversation and reads back the server's reply.
 * enviar stores the request in objeto and starts the send through the parent class. prepareToSend
 * takes conversa_id, taxista_id and texto from that object to build the outgoing map.
 * prepareToReceive then parses the reply into a new EnviarMensagemObj and puts it in the same
 * field, so the request is replaced once a reply arrives.
 */
package br.com.quadaro.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a text message of the driver to a conversation. The reply only says whether it was
 * stored; the screen then fetches it with the messages after the last one it has.
 */
public class EnviarMensagemService extends CoreCommOkHttp {

    private static final String URL = "mensageria/enviar";

    private static final String CONVERSA_ID = "conversa_id";
    private static final String TAXISTA_ID  = "taxista_id";
    private static final String TEXTO       = "texto";

    /**
     * Holds the request set by enviar and, after a reply, the parsed reply. enviar must run before
     * each send so that prepareToSend reads the request and not the last reply.
     */
    private EnviarMensagemObj objeto;

    //###################### Métodos de acesso ####################################################

    public EnviarMensagemService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        // Gson gives null for a null reply. The reply is read into the request's own class, so any
        // field the reply lacks stays null.
        objeto = g.fromJson(resposta, EnviarMensagemObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, CONVERSA_ID, objeto.getConversa_id());
        addParam(send, TAXISTA_ID,  objeto.getTaxista_id());
        addParam(send, TEXTO,       objeto.getTexto());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // A DefaultObj of any other class fails this cast with ClassCastException before anything
        // is sent.
        objeto = (EnviarMensagemObj) o;
        return super.enviar();
    }

    /**
     * Request of the message: conversation, driver and text.
     */
    public static class EnviarMensagemObj extends DefaultObj {

        private static final long serialVersionUID = -2785630914472018563L;

        private String conversa_id;
        private String taxista_id;
        private String texto;

        public String getConversa_id() {
            return conversa_id;
        }

        public void setConversa_id(String conversa_id) {
            this.conversa_id = conversa_id;
        }

        public String getTaxista_id() {
            return taxista_id;
        }

        public void setTaxista_id(String taxista_id) {
            this.taxista_id = taxista_id;
        }

        public String getTexto() {
            return texto;
        }

        public void setTexto(String texto) {
            this.texto = texto;
        }
    }
}
