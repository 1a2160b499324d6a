package br.com.quadaro.taxi.drivermachine.servico.core;

import java.io.Serializable;

/**
 * Like ICallback, but isLastRetry tells whether any more attempts will follow.
 */
public interface ICallback2 extends BaseCallback {

    /**
     * Método chamado quando a trasnsmissão é feita com sucesso.
     * @param errorMessage
     * @param obj
     *
     * @note err:      varchar mensagem de erro ou null
     * @note obj:      obj     retorno da transação, será um tipo específico de acordo com a transação
     *
     */
    void callback(final String errorMessage, final Serializable obj, boolean isLastRetry);
}
