package br.com.quadaro.taxi.drivermachine.servico.core;

/**
 * Adds a notice for a POST that failed completely, carrying the cause.
 */
public interface ICallbackIncompletePost extends ICallback {

    /**
     * Metodo chamdo quando o POST falha completamente.
     * @param throwable
     */
    void onIncompletePost(Throwable throwable);
}
