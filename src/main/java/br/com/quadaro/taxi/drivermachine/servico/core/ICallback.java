package br.com.quadaro.taxi.drivermachine.servico.core;

import java.io.Serializable;

/**
 * Result callback: errorMessage is null on success, and obj is the response parsed by the
 * transaction.
 */
public interface ICallback extends BaseCallback {

    /**
     * Método chamado quando a trasnsmissão é feita com sucesso.
     * @param errorMessage
     * @param obj
     *
     * @note err:      varchar mensagem de erro ou null
     * @note obj:      obj     retorno da transação, será um tipo específico de acordo com a transação
     *
     */
    void callback(final String errorMessage, final Serializable obj);
}
