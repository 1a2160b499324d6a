/*
 * Requests the driver's credit statement for a chosen period and turns the JSON reply into an
 * ObterExtratoObj. enviar stores the request object in objeto and then calls the base enviar.
 * prepareToSend builds the parameters from that stored object, and prepareToReceive replaces it
 * with the parsed reply, so enviar must run before either hook reads objeto.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.FiltroPeriodoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.ObterExtratoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterExtratoCreditosService extends CoreCommOkHttp {

    private static final String URL = "taxista/obterExtratoCreditos";

    private static final String USER_ID         = "user_id";
    private static final String TAXISTA_ID      = "taxista_id";
    private static final String PERIODO         = "periodo";

    private ObterExtratoObj objeto;

    //###################### Métodos de acesso ####################################################

    public ObterExtratoCreditosService(Context ctx, ICallback callBack) {
        super(ctx, callBack, URL, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {

        // The period is read from the request object before Gson replaces objeto, then copied onto
        // the parsed reply, so the caller gets back the period it sent whatever the JSON holds.
        FiltroPeriodoEnum periodo = objeto.getPeriodo();

        Gson g = new Gson();
        objeto = g.fromJson(resposta, ObterExtratoObj.class);
        objeto.setPeriodo(periodo);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> send = new HashMap<>();

        addParam(send, USER_ID,       objeto.getUser_id());
        addParam(send, TAXISTA_ID,    objeto.getTaxista_id());
        // The period goes out as its getSigla() value, so the request object's period must be set
        // before enviar.
        addParam(send, PERIODO,       objeto.getPeriodo().getSigla());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        objeto = (ObterExtratoObj) o;
        return super.enviar();
    }

}
