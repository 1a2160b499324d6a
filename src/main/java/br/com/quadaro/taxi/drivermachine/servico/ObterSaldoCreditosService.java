/*
 * Credit-balance variant of ObterSaldoService: it only supplies the taxista/obterSaldoCreditos
 * path and reuses all of the parent's sending and parsing.
 */
package br.com.quadaro.taxi.drivermachine.servico;

import android.content.Context;

import br.com.quadaro.taxi.drivermachine.servico.core.ICallback;

public class ObterSaldoCreditosService extends ObterSaldoService {

    private static final String URL = "taxista/obterSaldoCreditos";

    //###################### Métodos de acesso ####################################################

    public ObterSaldoCreditosService(Context ctx, ICallback callBack) {
        super(ctx, URL, callBack);
    }

}
