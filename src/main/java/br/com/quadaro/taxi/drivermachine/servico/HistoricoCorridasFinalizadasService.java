/*
 * Lists one month's finished rides from solicitacao/historico, sending user_id, taxista_id, mes
 * and ano from a HistoricoCorridasFinalizadasObj. enviar stores the object in objeto and calls the
 * base enviar. prepareToSend reads it, and prepareToReceive replaces objeto with the parsed reply,
 * so the same type serves as both query and result.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.HistoricoCorridasFinalizadasObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Lists the rides the driver finished in a month.
 */
public class HistoricoCorridasFinalizadasService extends CoreCommOkHttp {

    private static final String URL = "solicitacao/historico";

    private static final String USER_ID    = "user_id";
    private static final String TAXISTA_ID = "taxista_id";
    private static final String MES        = "mes";
    private static final String ANO        = "ano";

    /**
     * Holds the query until prepareToSend reads it, then the parsed history; enviar has to run
     * first.
     */
    private HistoricoCorridasFinalizadasObj objeto;

    //###################### Métodos de acesso ####################################################

    public HistoricoCorridasFinalizadasService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, HistoricoCorridasFinalizadasObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, USER_ID,    objeto.getUser_id());
        addParam(send, TAXISTA_ID, objeto.getTaxista_id());
        // Month and year pick the period together; both are taken from the object as the caller
        // set them, with no range check here.
        addParam(send, MES,        objeto.getMes());
        addParam(send, ANO,        objeto.getAno());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Another DefaultObj subtype throws ClassCastException here.
        objeto = (HistoricoCorridasFinalizadasObj) o;
        return super.enviar();
    }

}
