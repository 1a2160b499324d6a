/*
 * Shared balance request whose endpoint path is passed in by subclasses. It posts the user, driver
 * and period and parses the reply into a SaldoObj. enviar stores the SaldoObj before calling the
 * base enviar, and both prepareToSend and prepareToReceive read that stored object, so it must be
 * set first.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.enumerator.FiltroPeriodoEnum;
import br.com.quadaro.taxi.drivermachine.obj.json.SaldoObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class ObterSaldoService extends CoreCommOkHttp {

    private static final String USER_ID         = "user_id";
    private static final String TAXISTA_ID      = "taxista_id";
    private static final String PERIODO         = "periodo";

    private SaldoObj objeto;

    //###################### Métodos de acesso ####################################################

    public ObterSaldoService(Context ctx, String url, ICallback callBack) {
        // The path given by the subclass, for example taxista/obterSaldoGanhos, is passed straight
        // to the base class.
        super(ctx, callBack, url, true);
        setShowProgress(true);
    }

    //------------------------ Métodos ---------------------------------------------------------------

    @Override
    protected Serializable prepareToReceive(String resposta) {

        // The period is saved before Gson replaces objeto with a fresh SaldoObj and is then put
        // back, so the reply always carries the period that was requested.
        FiltroPeriodoEnum periodo = objeto.getPeriodo();

        Gson g = new Gson();
        objeto = g.fromJson(resposta, SaldoObj.class);
        objeto.setPeriodo(periodo);

        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        Map<String, Object> send = new HashMap<>();

        addParam(send, USER_ID,       objeto.getUser_id());
        addParam(send, TAXISTA_ID,    objeto.getTaxista_id());
        addParam(send, PERIODO,       objeto.getPeriodo().getSigla());

        return send;
    }

    //------------------------ Efetuar envio --------------------------------------------------------------

    public boolean enviar(DefaultObj o) {
        objeto = (SaldoObj) o;
        return super.enviar();
    }

}
