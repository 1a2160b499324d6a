/*
 * Turns OkHttp results for a CoreCommOkHttp request into calls on that request's callback, posted
 * to the main thread. Successful responses pass their body text to decodeResult. Unsuccessful
 * status codes go straight to decodeResult with a bare IOException, while transport failures go
 * through processarFalha, which can divert connection and TLS errors to an ICallbackIncompletePost
 * and, for TLS errors, runs BugFixerSSLPriorAndroid6 first. decodeResult parses the body through
 * corecomm, splits any server error code from its text, picks the message, may post a notice
 * dialog, then calls either ICallback or ICallback2. Both OkHttp entry points hide progress first
 * and clear corecomm.running last.
 */
package br.com.quadaro.taxi.drivermachine.servico.core;

import android.os.Handler;
import android.os.Looper;

import br.com.quadaro.taxi.drivermachine.CustomApplication;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.InternalServerError;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.RestNetworkException;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.ServiceUnavailable;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.EnvironmentUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;

public class BaseOkHttpCallback implements Callback {

    protected CoreCommOkHttp corecomm;
    /**
     * Stays empty until processarFalha sees a TLS error whose callback is not an
     * ICallbackIncompletePost; read through getSSLMessage.
     */
    private String sslMessage = "";
    /** Recebe o Handler que tem sua thread na thread da UI. **/
    private Handler handler;

    public BaseOkHttpCallback(CoreCommOkHttp c) {
        this.corecomm = c;
        // Bound to the main looper so every posted callback and dialog runs on the UI thread,
        // because OkHttp invokes onFailure and onResponse on its own worker threads.
        this.handler = new Handler(Looper.getMainLooper());
    }

    public String getSSLMessage() {
        return sslMessage;
    }

    /**
     * Works in two phases: parse the body into a result and a server error, then choose the error
     * string and the UI reaction; the exception is used only when the server reported no error
     * text. Every callback invocation is posted rather than run inline.
     */
    private void decodeResult(String returnString, Throwable exception) {
        Serializable result = null;
        String erros = null;
        String strCodeVerificarComando = null;

        if (!Util.ehVazio(returnString)) {
            try {

                // prepareToReceive deserializes the body and verificarErros extracts the server's
                // error text; if parsing throws, result stays null and erros stays null, so the
                // exception path below still decides the outcome.
                result = corecomm.prepareToReceive(returnString);
                erros = corecomm.verificarErros(result);
                if (!Util.ehVazio(erros)) {
                    int idxSeparator = erros.indexOf(CoreCommOkHttp.SEPARATOR_STRING);

                    // Error text of the form CODE + SEPARATOR_STRING + text is split, with CODE
                    // going to strCodeVerificarComando and only the text kept; a separator at
                    // index 0 or no separator leaves erros whole and the code null.
                    if (idxSeparator > 0) {
                        strCodeVerificarComando = erros.substring(0, idxSeparator);
                        erros = erros.substring(idxSeparator + CoreCommOkHttp.SEPARATOR_STRING.length(), erros.length());
                    }
                }

            } catch (JsonSyntaxException e) {
                CrashUtil.log("ERROR RESPONSE: " + returnString);
            } catch (Exception e) {
                if (this.corecomm != null) {
                    CrashUtil.log("SERVICE: " + CoreCommOkHttp.URL + this.corecomm.url_service);
                }
                CrashUtil.log("ERROR RESPONSE: " + returnString);
            }
        }

        String errorMessage = erros; // MENSAGEM DE ERRO
        String mensagemAviso = null; // MENSAGEM A SER EXIBIDA
        boolean atualizaTelaIncompleteRequest = false; // SE FOR EXCEPTION DE REDE

        // SE NÃO HÁ ERRO TRATADO A SER INFORMADO PELO SERVIDOR, TRATA NA REDE
        if (exception != null && Util.ehVazio(erros)) {

            if (exception instanceof RestNetworkException) {
                RestNetworkException e = (RestNetworkException) exception;
                int cod = e.getStatusCode();

                // For example, a RestNetworkException with status 503 yields its message followed
                // by " (503)".
                errorMessage = e.getMessage() + " (" + cod + ")";

                // Only these two server-side errors get a fixed notice; other HTTP errors leave
                // mensagemAviso null, so the generic internetNOK text is used below.
                if (exception instanceof InternalServerError || exception instanceof ServiceUnavailable) {
                    mensagemAviso = "Houve um erro inesperado, tente novamente mais tarde.\n\nCaso o problema persista, entre em contato com um de nossos operadores.";
                }

            } else {
                errorMessage = exception.getLocalizedMessage();

            }

            // Marks the failure as coming from the network rather than from a server-reported
            // error; it selects the notice branch below and is passed on to ICallback2.
            atualizaTelaIncompleteRequest = true;
        }
        // Treats the literal text "null" as no message, so it is never displayed or passed on as
        // an error.
        if ("null".equalsIgnoreCase(errorMessage)) {
            errorMessage = null;
        }
        try {
            if (this.corecomm.callback != null) {

                if (this.corecomm.callback instanceof ICallback) {
                    String erro = null;

                    // When the request does not allow error dialogs, or the server code is
                    // "versao" in any case, the error goes to the ICallback itself; otherwise erro
                    // stays null, the message is shown to the user instead, and the ICallback sees
                    // only the result.
                    if (!this.corecomm.canShowErrorMessage() || "versao".equalsIgnoreCase(strCodeVerificarComando)) {
                        erro = errorMessage;
                    } else {

                        if (atualizaTelaIncompleteRequest) {
                            boolean showTagDebug = false;
                            if (mensagemAviso == null) {
                                mensagemAviso = this.corecomm.ctx
                                        .getResources().getString(R.string.internetNOK);

                                // The raw error is appended to the notice only for network
                                // failures without a fixed notice, when the environment can be
                                // switched and a backend tag is set; for example, internetNOK, a
                                // blank line, then the exception message.
                                if (EnvironmentUtil.permiteAlterarAmbiente(this.corecomm.ctx) &&
                                        EnvironmentUtil.getBackendTag(this.corecomm.ctx) != null) {
                                    showTagDebug = true;
                                }
                            }

                            // Effectively final copies are needed because the lambdas capture
                            // these locals, which are reassigned earlier in the method.
                            boolean finalShowTagDebug = showTagDebug;
                            String finalMensagemAviso = mensagemAviso;
                            String finalErrorMessage1 = errorMessage;
                            this.handler.post(() -> {
                                Util.showMessageAviso(this.corecomm.ctx, finalMensagemAviso + (Util.ehVazio(finalErrorMessage1) || !finalShowTagDebug ? "" : "\n\n" + finalErrorMessage1));
                            });
                            if (!Util.ehVazio(errorMessage)) {
                                CrashUtil.log(errorMessage);
                            }
                        } else if (!Util.ehVazio(errorMessage)) {
                            String finalErrorMessage2 = errorMessage;
                            this.handler.post(() -> Util.showMessageAviso(this.corecomm.ctx, finalErrorMessage2));
                        }
                    }

                    String finalErro = erro;
                    Serializable finalResult = result;
                    // Posted after any dialog post on the same handler, so the ICallback runs
                    // after the dialog request has been processed, following the handler's posting
                    // order.
                    this.handler.post(() -> {

                            ICallback callBackActivity = (ICallback) this.corecomm.callback;
                            callBackActivity.callback(finalErro, finalResult);

                    });

                } else {

                    // Any callback that is not an ICallback is cast to ICallback2; it receives the
                    // error message, result and network flag directly, and this branch shows no
                    // dialog itself.
                    ICallback2 callback2 = (ICallback2) this.corecomm.callback;
                    Serializable finalResult1 = result;
                    String finalErrorMessage3 = errorMessage;
                    boolean finalAtualizaTelaIncompleteRequest = atualizaTelaIncompleteRequest;
                    this.handler.post(() -> {
                        callback2.callback(finalErrorMessage3, finalResult1, finalAtualizaTelaIncompleteRequest);
                    });
                }
            }
        } catch (Exception e) {

            // If dispatching fails, an ICallback2 is still notified, with a null error and
            // whatever result was parsed; an ICallback gets no call.
            CrashUtil.logException(e);

            if (this.corecomm != null && this.corecomm.callback != null
                    && ICallback2.class.isAssignableFrom(this.corecomm.callback.getClass())) {
                ICallback2 callback2 = (ICallback2) this.corecomm.callback;
                Serializable finalResult2 = result;
                boolean finalAtualizaTelaIncompleteRequest1 = atualizaTelaIncompleteRequest;
                this.handler.post(() -> {
                    callback2.callback(null, finalResult2, finalAtualizaTelaIncompleteRequest1);
                });
                Util.dlog("----------ERRO PROCESSAMENTO RETORNO DECODERESULT [1]------------");
            } else {
                Util.dlog("----------ERRO PROCESSAMENTO RETORNO DECODERESULT [2]------------");
            }
            e.printStackTrace();
            if (this.corecomm != null) {
                CrashUtil.log("SERVICE: " + CoreCommOkHttp.URL + this.corecomm.url_service);
            }
            CrashUtil.log("ERROR RESPONSE: " + returnString);
            CrashUtil.logException(e);
        }
    }

    /**
     * Connection errors are checked before TLS errors, and each returns early only when the
     * callback is an ICallbackIncompletePost; every other case falls through to decodeResult, with
     * body as the text to parse.
     */
    public void processarFalha(Throwable t, String body) {
        if (this.isConnectionException(t) && this.corecomm.callback != null && this.corecomm.callback instanceof ICallbackIncompletePost) {

            try {
                Util.dlog("Serviço: " + this.corecomm.getClass().getName());
                Util.dlog("------ INCOMPLETE POST CONNECTION ERROR -------");
            } catch (Exception ex) {
            }

            ICallbackIncompletePost callback = (ICallbackIncompletePost) this.corecomm.callback;
            handler.post(() -> {
                callback.onIncompletePost(t);
            });

            return;
        }

        if (this.isTLSException(t)) {
            // Provider installation and protocol setup run before any notification, whichever
            // callback type is in use.
            this.installOrEnableTLS12();

            if (this.corecomm.callback != null && this.corecomm.callback instanceof ICallbackIncompletePost) {

                try {
                    Util.dlog("Serviço: " + this.corecomm.getClass().getName());
                    Util.dlog("------ SSLProtocolException -------");
                } catch (Exception ex) {
                }

                ICallbackIncompletePost callback = (ICallbackIncompletePost) this.corecomm.callback;
                handler.post(() -> {
                    callback.onIncompletePost(t);
                });

                return;
            }
            else {
                // Only stored here; decodeResult still runs afterwards and shows its own notice.
                this.sslMessage = "Exceção na Segurança de Comunicação. Este dispositivo não atende à exigência mínima para a comunicação com um servidor seguro.";
            }
        }

        try {
            // Logging errors, such as one from a null body, are swallowed so they cannot stop
            // decodeResult from running.
            Util.dlog("CORECOMMJ ONFAILURE --- " + this.corecomm.getClass().getCanonicalName() + "\n" + new String(body) + "\n");
        } catch (Exception ex) {
            //ignore
        }

        try {
            Util.dlog("CORECOMMJ ONFAILURE --- " + this.corecomm.getClass().getCanonicalName() + "\n" + t.getLocalizedMessage() + "\n");
        } catch (Exception ex) {
            //ignore
        }

        decodeResult(body, t);
    }

    /**
     * Checks both the throwable and its direct cause; for example, an IOException wrapping a
     * SocketTimeoutException counts, and so does a bare UnknownHostException. ConnectException
     * also matches as a subclass of SocketException.
     */
    private boolean isConnectionException(Throwable t) {
        boolean isConnectionException = false;

        if (t == null) return false;

        Throwable outer = t;
        t = t.getCause() != null ? t.getCause() : t;

        if (t != null) {
            if (t instanceof UnknownHostException || t instanceof SocketException
                    || t instanceof SocketTimeoutException
                    || outer instanceof UnknownHostException || outer instanceof SocketException
                    || outer instanceof SocketTimeoutException) {
                isConnectionException = true;
            }
        }

        return isConnectionException;
    }


    /**
     * Tests the direct cause when one exists, and the throwable itself only when it has no cause;
     * a bare SSLHandshakeException with no cause matches.
     */
    private boolean isTLSException(Throwable t) {
        boolean isTLSException = false;

        if (t == null) return false;

        t = t.getCause() != null ? t.getCause() : t;

        if (t != null) {
            if (t instanceof SSLProtocolException || t instanceof SSLHandshakeException) {
                isTLSException = true;
            }
        }

        return isTLSException;
    }

    private void installOrEnableTLS12() {
        BugFixerSSLPriorAndroid6.doFix(CustomApplication.getAppContext());
    }

    /**
     * Called when the request could not be executed due to cancellation, a connectivity problem, or
     * timeout. Because networks can fail during an exchange, it is possible that the remote server
     * accepted the request before the failure.
     */
    @Override
    public void onFailure(@NotNull Call call, @NotNull IOException e) {

        corecomm.hideProgress();

        try {
            Util.dlog("CORECOMM FAILURE --- " + this.corecomm.getClass().getCanonicalName() + "\n");
        } catch (Exception ex) {
            //ignore
        }

        // A RestNetworkException carries the HTTP error body, which decodeResult then parses for a
        // server error; other IOExceptions pass an empty body, and decodeResult skips parsing for
        // it.
        if(e instanceof RestNetworkException) {
            this.processarFalha(e, ((RestNetworkException) e).getResponseBody());
        } else {
            processarFalha(e, "" );
        }

        // Cleared once the callback work has been posted, which may be before that work has run on
        // the main thread.
        corecomm.running = false;
    }

    /**
     * Called when the HTTP response was successfully returned by the remote server. The callback may
     * proceed to read the response body with {@link Response#body}. The response is still live until
     * its response body is closed with {@code response.body().close()}. The recipient of the callback
     * may even consume the response body on another thread.
     *
     * <p>Note that transport-layer success (receiving a HTTP response code, headers and body) does
     * not necessarily indicate application-layer success: {@code response} may still indicate an
     * unhappy HTTP response code like 404 or 500.
     */
    @Override
    public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

        corecomm.hideProgress();

        if (response.isSuccessful()) {

            // string() reads the whole body and closes it, so the body cannot be read a second
            // time.
            String responseBodyStr = new String(response.body().string());

            try {
                Util.dlog("CORECOMM SUCCESS --- " + this.corecomm.getClass().getCanonicalName() + "\n" + responseBodyStr + "\n");
            } catch (Exception ex) {
                //ignore
            }

            decodeResult(responseBodyStr, null);

        } else {
            try {
                Util.dlog("CORECOMM FAILURE --- " + this.corecomm.getClass().getCanonicalName() + "\n");
            } catch (Exception ex) {
                //ignore
            }

            // Non-2xx responses discard the body and report a plain IOException, whose localized
            // message is null, so with dialogs allowed the user sees the generic internetNOK
            // notice without a detail line.
            decodeResult(null, new IOException());
        }

        corecomm.running = false;
    }

}
