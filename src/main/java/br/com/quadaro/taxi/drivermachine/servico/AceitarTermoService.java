/*
 * Sends the acceptance of terms for one driver and one bandeira, and parses the reply with Gson
 * into a new AceitarTermoObj. enviar keeps the request in objeto and then calls the base send.
 * prepareToSend reads the four ids from that kept object, so it only works after enviar has stored
 * it. The parsed reply replaces the kept request in the same field.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.AceitarTermoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Records that the driver accepted the current terms of use and privacy policy.
 */
public class AceitarTermoService extends CoreCommOkHttp {

    private static final String URL = "termos/aceitarTermo";

    private static final String BANDEIRA_ID             = "bandeira_id";
    private static final String TAXISTA_ID              = "taxista_id";
    /**
     * Both document ids travel with the acceptance, so the request names exactly which terms of
     * use and which privacy policy the driver accepted.
     */
    private static final String TERMOS_USO_ID           = "termos_uso_id";
    private static final String POLITICA_PRIVACIDADE_ID = "politica_privacidade_id";

    private AceitarTermoObj objeto;

    //###################### Métodos de acesso ####################################################

    public AceitarTermoService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, false);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {
        Gson g = new Gson();
        objeto = g.fromJson(resposta, AceitarTermoObj.class);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        HashMap<String, Object> send = new HashMap<>();
        addParam(send, BANDEIRA_ID,             objeto.getBandeira_id());
        addParam(send, TAXISTA_ID,              objeto.getTaxista_id());
        addParam(send, TERMOS_USO_ID,           objeto.getTermos_uso_id());
        addParam(send, POLITICA_PRIVACIDADE_ID, objeto.getPolitica_privacidade_id());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        // Any DefaultObj that is not an AceitarTermoObj fails this cast with ClassCastException,
        // and nothing is sent.
        objeto = (AceitarTermoObj) o;
        return super.enviar();
    }

}
