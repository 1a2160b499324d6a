/*
 * Earnings-balance variant of ObterSaldoService that passes the taxista/obterSaldoGanhos path to
 * the parent and reuses its sending and parsing.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

public class ObterSaldoGanhosService extends ObterSaldoService {

    private static final String URL = "taxista/obterSaldoGanhos";

    //###################### Métodos de acesso ####################################################

    public ObterSaldoGanhosService(Context ctx, ICallback callBack) {
        super(ctx, URL, callBack);
    }

    /**
     * Exposes the path without needing an instance.
     */
    public static String getURL() {
        return URL;
    }
}
