package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasDisponiveisObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the rides available to the driver. It also keeps, for the whole process, the list that
 * opened the main screen's ride popup until that screen reads and clears it.
 */
public class CorridasDisponiveisService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/disponiveis";

    private static final String USER_ID    = "user_id";
    private static final String TAXISTA_ID = "taxista_id";

    /**
     * Static, so it outlives each request and is shared by every instance. It changes only through
     * setCorridasDisponiveis, never when a reply arrives.
     */
    private static CorridasDisponiveisObj corridaDisponivelPopupTaxista;

    private CorridasDisponiveisObj objeto;

    //###################### Métodos de acesso ####################################################

    public CorridasDisponiveisService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(false);
        // Polled in the background, so errors go to the callback instead of a dialog.
        setShowErrorMessage(false);
    }

    /**
     * The available rides waiting for the main screen's popup, or null when there are none.
     */
    public static CorridasDisponiveisObj getCorridaDisponivelPopupTaxista() {
        return corridaDisponivelPopupTaxista;
    }

    /**
     * Passing null clears the list, and the getter then returns null.
     */
    public static void setCorridasDisponiveis(CorridasDisponiveisObj corridasDisponiveis) {
        corridaDisponivelPopupTaxista = corridasDisponiveis;
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        // The reply replaces the request object in objeto. It does not touch the static popup
        // list.
        objeto = g.fromJson(resposta, CorridasDisponiveisObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, USER_ID,    objeto.getUser_id());
        addParam(send, TAXISTA_ID, objeto.getTaxista_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Throws ClassCastException for any other DefaultObj. It must be stored before
        // super.enviar(), because prepareToSend reads objeto.
        objeto = (CorridasDisponiveisObj) o;
        return super.enviar();
    }

}
