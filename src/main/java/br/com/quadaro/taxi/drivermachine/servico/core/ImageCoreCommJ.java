package br.com.quadaro.taxi.drivermachine.servico.core;

import android.content.Context;

import com.loopj.android.http.BinaryHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;

/**
 * Transaction that downloads binary data (such as an image) with a GET and passes the raw bytes to
 * the subclass.
 */
public abstract class ImageCoreCommJ extends CoreCommJ {

    /**
     * Construtor
     *
     * @param ctx
     * @param callback
     * @param url_service
     */
    public ImageCoreCommJ(Context ctx, ICallback callback, String url_service) {
        super(ctx, callback, url_service, true);
    }

    /**
     * Inicia a transação.
     */
    @Override
    protected void startComm() {

        running = true;

        // Handler for raw bytes. Both success and failure go through decodeResult, so the subclass
        // also sees the body of an error response.
        responseHandler = new BinaryHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] result) {
                decodeResult(result, null);
                running = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] result,
                                  Throwable throwable) {
                decodeResult(result, throwable);
                running = false;
            }

            /**
             * Inicia a tela de progresso, se foi solicitada.
             */
            @Override
            public void onStart() {
                progress();
            }

            /**
             * Decodifica o resultado.
             *
             * @param result
             * @param error
             */
            private void decodeResult(byte[] result, Throwable error) {

                // interrompe a tela de progresso, se o usuário solicitou
                hideProgress();

                // realiza o post processamento, implementado pela subclasse
                Serializable obj = prepareToReceive(result);

                // chama o programador
                String err = (error != null ? error.getLocalizedMessage() : null);
                // Some failures carry no message or the literal text "null"; the exception's own
                // description is used instead so callers still see an error.
                if (error != null && (err == null || "null".equalsIgnoreCase(err))) err = error.toString();
                // Exceptions thrown by the caller's callback are swallowed so they cannot break
                // the response handler.
                try {
                    if (callback != null) ((ICallback) callback).callback(err, obj);
                } catch (Exception e) {
                }
            }

            @Override
            public void onFinish() {
                // interrompe a tela de progresso, se o usuário solicitou
                hideProgress();
                running = false;
            }
        };

        // Files are never sent here; only the prepareToSend parameters become query parameters.
        parametrosEntrada = prepareToSend();
        doGet();

    }

    /**
     * @param result
     * @return
     */
    protected abstract Serializable prepareToReceive(Object result);

    /**
     * Usado apenas na herança.
     *
     * @param result
     * @return
     */
    @Override
    protected Serializable prepareToReceive(String result) {
        // Never used by this class; results arrive as bytes through the Object overload.
        return null;
    }

    /**
     * Desabilita o recurso de retry.
     */
    @Override
    protected int getRetryCounter() {
        // Zero means no automatic retries for image downloads.
        return 0;
    }
}
