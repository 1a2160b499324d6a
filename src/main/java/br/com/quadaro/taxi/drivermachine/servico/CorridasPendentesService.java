/*
 * Lists the driver's pending rides. enviar keeps the CorridasPendentesObj request. prepareToSend
 * sends its user_id and taxista_id. prepareToReceive parses the reply into a new
 * CorridasPendentesObj that replaces the request. No progress indicator is shown, and, unlike
 * CorridasDisponiveisService, error messages are not turned off here.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.CorridasPendentesObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the pending rides the driver may take.
 */
public class CorridasPendentesService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/pendentes";

    private static final String USER_ID    = "user_id";
    private static final String TAXISTA_ID = "taxista_id";

    private CorridasPendentesObj objeto;

    //###################### Métodos de acesso ####################################################

    public CorridasPendentesService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, CorridasPendentesObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        // The scheduled-rides and available-rides services send the same user_id and taxista_id
        // pair; only the URL and the reply type differ.
        addParam(send, USER_ID,    objeto.getUser_id());
        addParam(send, TAXISTA_ID, objeto.getTaxista_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Any other DefaultObj type fails this cast with ClassCastException before anything is
        // sent.
        objeto = (CorridasPendentesObj) o;
        return super.enviar();
    }

}
