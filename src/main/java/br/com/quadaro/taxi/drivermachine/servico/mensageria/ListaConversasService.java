/*
 * Fetches the list of conversations for one driver. enviar keeps the given ListaConversasObj in
 * objeto and starts the send. prepareToSend sends only its taxista_id, and prepareToReceive parses
 * the reply into a ListaConversasObj that replaces the request in the same field.
 */
package br.com.quadaro.taxi.drivermachine.servico.mensageria;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ListaConversasObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the driver's conversations.
 */
public class ListaConversasService extends CoreCommOkHttp {

    private static final String URL = "mensageria/conversas";

    private static final String TAXISTA_ID = "taxista_id";

    private ListaConversasObj objeto;

    //###################### Métodos de acesso ####################################################

    public ListaConversasService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        // The same class carries the request and the reply, so after this line objeto is the
        // server's list, and a later send needs enviar again.
        objeto = g.fromJson(resposta, ListaConversasObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, TAXISTA_ID, objeto.getTaxista_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Any other DefaultObj class fails this cast before the request starts.
        objeto = (ListaConversasObj) o;
        return super.enviar();
    }

}
