/*
 * Supplies the list of states from the bundled uf raw resource instead of a server call. It parses
 * the resource into a UFObj and hands it straight to the callback.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.obj.DefaultObj;
import br.com.quadaro.taxi.drivermachine.obj.json.UFObj;
import br.com.quadaro.taxi.drivermachine.servico.core.CoreCommOkHttp;
import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.Map;

public class UFService extends CoreCommOkHttp {
    private static final String URL = "uf";
    private DefaultObj objeto;

    public UFService(Context context, ICallback callback) {
        super(context, callback, URL, true);
        setShowProgress(false);
    }

    @Override
    protected Serializable prepareToReceive(String resultado) {
        objeto = new Gson().fromJson(resultado, UFObj.class);
        return objeto;
    }

    @Override
    protected Map<String, Object> prepareToSend() {
        // The base enviar is not called, so this class builds no request parameters.
        return null;
    }

    /**
     * Runs synchronously on the caller's thread and always returns true. The callback receives a
     * null error and must be an ICallback, or the cast throws.
     */
    @Override
    public boolean enviar(DefaultObj objeto) {
        this.objeto = objeto;
        // lista de UFs lida do recurso local, sem chamada ao servidor
        String retorno = Util.readRawData(ctx, R.raw.uf);
        ((ICallback) callback).callback(null, prepareToReceive(retorno));
        return true;
    }

}
