/*
 * Fetches an earnings summary for the period on the request. enviar stores the caller's
 * ResumoGanhosObj, and prepareToSend sends user id, driver id and period from it. prepareToReceive
 * parses the reply into a new ResumoGanhosObj, restoring the requested period only when the reply
 * lacks one.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.ResumoGanhosObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the driver's earnings summary for a period (day, week or month).
 */
public class ResumoGanhosService extends CoreCommOkHttp {

    private static final String URL = "taxista/resumoGanhos";

    private static final String USER_ID    = "user_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String PERIODO    = "periodo";

    /**
     * Request before the reply, then the reply; the period must be read from it before it is
     * replaced.
     */
    private ResumoGanhosObj objeto;

    //###################### Métodos de acesso ####################################################

    public ResumoGanhosService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(false);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {

        // The period sent is kept when the reply does not name one, so the caller still knows
        // which period the summary covers.
        String periodo = objeto.getPeriodo();

        Gson g = new Gson();
        objeto = g.fromJson(resposta, ResumoGanhosObj.class);
        // If the request sent period P and the reply has none, the result carries P; a reply with
        // its own period keeps the server's value even when it differs from P.
        if (objeto.getPeriodo() == null) {
            objeto.setPeriodo(periodo);
        }

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();

        addParam(send, USER_ID,    objeto.getUser_id());
        addParam(send, TAXISTA_ID, objeto.getTaxista_id());
        addParam(send, PERIODO,    objeto.getPeriodo());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // The period read back in prepareToReceive comes from this object, so it must be set here
        // before the send.
        objeto = (ResumoGanhosObj) o;
        return super.enviar();
    }

}
