/*
 * Receives the outcome of an asynchronous HTTP request for a CoreCommJ, which supplies the parser,
 * error check, progress display, callback and retry limit. A success body goes to decodeResult. A
 * failure goes to processarFalha, which may retry connection errors, pass the error to an
 * ICallbackIncompletePost, or try a TLS 1.2 fix; otherwise it also ends in decodeResult.
 * onSuccess, the non-retry paths of processarFalha and onFinish all clear corecomm.running.
 */
package br.com.quadaro.taxi.drivermachine.servico.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import br.com.quadaro.taxi.drivermachine.CustomApplication;
import br.com.quadaro.taxi.drivermachine.R;
import br.com.quadaro.taxi.drivermachine.util.CrashUtil;
import br.com.quadaro.taxi.drivermachine.util.Util;

import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NoHttpResponseException;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.ConnectTimeoutException;

import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLProtocolException;

public class BaseAsyncHttpResponseHandler extends AsyncHttpResponseHandler {

	/**
	 * A failed request waits this long before each retry; a Looper thread is not blocked for it.
	 */
	private static final int RETRY_SLEEP_TIME_MILLIS = 2000;
	private final int retries;
	protected CoreCommJ corecomm;
	/**
	 * With retries at 3, the first three failures schedule attempts logged 1/3, 2/3 and 3/3, and
	 * the next failure gives up.
	 */
	private int retryCounter = 0;

	private boolean forceRetry = false;

	public BaseAsyncHttpResponseHandler(CoreCommJ corecomm) {
		super(Looper.myLooper() == null);//usa thread do pool quando o thread atual não possui Looper.

		this.corecomm = corecomm;
		this.retries = corecomm.getMaxRetries();
	}

	@Override
	public void onStart() {
		corecomm.progress();
	}

	private String sslMessage = "";

	public String getSSLMessage() {
		return sslMessage;
	}

	public int getRetryCounter() {
		return retryCounter;
	}

	private void decodeResult(String resultado, Throwable t) {
		Serializable obj = null;
		String reason = null;
		String flag = null;
		
		// An empty body skips parsing, so obj stays null and only the exception can supply a
		// reason.
		if(!Util.ehVazio(resultado)) {
			try {
				obj = corecomm.prepareToReceive(resultado);
				reason = corecomm.verificarErros(obj);

				if ( !Util.ehVazio(reason) ) {
					// A reason of the form flag, SEPARATOR_STRING, text is split into flag and
					// text. A separator at index 0, or no separator, leaves flag null and the
					// reason whole.
					int idx = reason.indexOf(CoreCommJ.SEPARATOR_STRING);
					if ( idx > 0 ) {
						flag = reason.substring(0, idx);
						reason = reason.substring(idx + CoreCommJ.SEPARATOR_STRING.length(), reason.length());
					}
				}
			}catch (JsonSyntaxException e) {
				// A body that cannot be parsed is logged and swallowed, so the callback still
				// runs. obj is null if prepareToReceive threw.
				if(corecomm!=null) {
					CrashUtil.log("SERVICE: "+CoreCommJ.URL+corecomm.url_service);
				}
				CrashUtil.log("ERROR RESPONSE: "+resultado);
				CrashUtil.log("msgErro: "+reason);
				CrashUtil.logException(e);
			}catch (Exception e) {
				if(corecomm!=null) {
					CrashUtil.log("SERVICE: "+CoreCommJ.URL+corecomm.url_service);
				}
				CrashUtil.log("ERROR RESPONSE: "+resultado);
				CrashUtil.log("msgErro: "+reason);
				CrashUtil.logException(e);
			}
		}
		String msgPadrao = null;
		int statuscode = 0;
		boolean eh_throwable= false;

		// The exception supplies the reason only when the server gave none. An
		// HttpResponseException becomes its phrase plus code, such as Not Found (404), and only
		// status 500 gets a fixed default message.
		if(t!=null && Util.ehVazio(reason)){
			eh_throwable=true;
			if(t instanceof HttpResponseException) {
				HttpResponseException hre= (HttpResponseException)t;
				statuscode = hre.getStatusCode();
				reason = hre.getReasonPhrase()+" ("+statuscode+")";

				switch(statuscode) {
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						msgPadrao = "Houve um erro inesperado, tente novamente mais tarde.\n\nCaso o problema persista, entre em contato com um de nossos operadores.";
						break;
				}
			} else {
				reason = t.getLocalizedMessage();
			}
		}
		boolean msgPadraoMostrada= false;

		// The literal text null, in any letter case, counts as no reason.
		if("null".equalsIgnoreCase(reason)) {
			reason= null;
		}
		
		try {
			if(corecomm.callback!=null) {
				if(corecomm.callback instanceof ICallback) {
					// When corecomm disallows error messages, an ICallback gets the reason
					// unchanged. A versao flag likewise skips the notice and keeps the reason.
					if ( corecomm.canShowErrorMessage() ) {

						if ( !"versao".equalsIgnoreCase(flag) ) {
							if ( eh_throwable ) {
								// Worked cases: a dropped connection uses the internetNOK text
								// followed by the reason after a blank line. A 500 shows the fixed
								// text plus (500) without the reason. A 404 shows internetNOK,
								// (404), then the reason.
								if ( msgPadrao == null ) {
									msgPadrao = corecomm.ctx.getResources().getString(R.string.internetNOK);
									msgPadraoMostrada = true;
								}
								String msgAdicional = "";
								if ( statuscode > 0 ) {
									msgAdicional = "(" + statuscode + ")";
								}
								String msg2 = "";

								if ( !Util.ehVazio(reason) ) {
									CrashUtil.log(reason + msgAdicional);

									if ( msgPadraoMostrada ) {
										msg2 = "\n\n" + reason;
									}
								}
								Util.showMessageAviso(corecomm.ctx, msgPadrao + msgAdicional + msg2);
							} else {
								if ( !Util.ehVazio(reason) ) {
									Util.showMessageAviso(corecomm.ctx, reason);
								}
							}
							reason = null;//evitar que seja mostrado uma segunda vez loja na ativity.
						}
					}

					ICallback onCallback = (ICallback)corecomm.callback;
					onCallback.callback(reason, obj);
				} else {
					// Any callback that is not an ICallback is cast to ICallback2. It always gets
					// the reason and the throwable flag, and no notice is shown.
					ICallback2 onCallback = (ICallback2)corecomm.callback;
					onCallback.callback(reason, obj, eh_throwable);
				}
			}
		}catch (Exception e) {
			// If delivery throws, only an ICallback2 is called again, with a null reason; an
			// ICallback gets no second call.
			if(corecomm!=null && corecomm.callback!=null && ICallback2.class.isAssignableFrom(corecomm.callback.getClass())) {
				ICallback2 onCallback = (ICallback2) corecomm.callback;
				onCallback.callback(null, obj, eh_throwable);

				Util.dlog("----------ERRO PROCESSAMENTO RETORNO DECODERESULT [1]------------");
				e.printStackTrace();
			} else {
				Util.dlog("----------ERRO PROCESSAMENTO RETORNO DECODERESULT [2]------------");
				e.printStackTrace();
			}
			if(corecomm!=null) {
				CrashUtil.log("SERVICE: "+CoreCommJ.URL+corecomm.url_service);
			}
			CrashUtil.log("ERROR RESPONSE: "+resultado);
			CrashUtil.logException(e);
		}
	}

	/**
	 * Tratar a falha.
	 *
	 * @param error
	 * @param resultado
	 */
	public void processarFalha(Throwable error, String resultado) {
		if(this.corecomm!=null) {
			CrashUtil.log("SERVICE: "+CoreCommJ.URL+this.corecomm.url_service);
		}
		CrashUtil.log("ERROR RESPONSE: "+resultado);
		CrashUtil.logException(error);

		// Connection-level errors may be retried and TLS errors try to enable TLS 1.2. Anything
		// else goes straight to decodeResult.
		if(isRetryException(error)) {

			if (this.corecomm.getProtocol || forceRetry) {
				if (this.retryCounter < this.retries) {//retentar
					try {
						Util.dlog("Serviço: " + this.corecomm.getClass().getName());
						// The log reads error.getCause(), which is null for an unwrapped error;
						// the empty catch keeps that from stopping the retry.
						Util.dlog("\n------ CONNECTION ERROR (" + (this.retryCounter + 1) + "/" + this.retries + "), TRYING AGAIN ------- " + error.getCause().getClass().getName());
					} catch (Exception e) {
					}
					this.retryCounter++;
					// On a Looper thread the retry is posted after the delay without blocking; a
					// pool thread sleeps instead. Both returns skip decodeResult, so the callback
					// waits for the retry's outcome.
					if (Looper.myLooper() != null) {
						new Handler(Looper.myLooper()).postDelayed(corecomm::callService, RETRY_SLEEP_TIME_MILLIS);
						return;
					}
					SystemClock.sleep(RETRY_SLEEP_TIME_MILLIS);
					corecomm.callService(); //retentar novamente
					return;
				} else {
					try {
						Util.dlog("Serviço: " + this.corecomm.getClass().getName());
						Util.dlog("\n------ CONNECTION ERROR, NO MORE TRIES AVAILABLE -------" + error.getCause().getClass().getName());
					} catch (Exception e) {
					}
				}
			}

			// Once retries are used up or not allowed, an ICallbackIncompletePost receives the raw
			// error with progress hidden and running cleared. No notice is shown.
			if ( corecomm.callback != null && corecomm.callback instanceof ICallbackIncompletePost ) {
				try {
					Util.dlog("Serviço: " + this.corecomm.getClass().getName());
					Util.dlog("------ INCOMPLETE POST CONNECTION ERROR -------");
				} catch (Exception e) {
				}
				corecomm.hideProgress();
				corecomm.running = false;
				ICallbackIncompletePost cb = (ICallbackIncompletePost)corecomm.callback;

				cb.onIncompletePost(error);
				return;
			}
		} else if ( isTLSException(error) ) {//tls 1.2
			// The fix is applied through the application context, and the failed request itself is
			// not re-sent here.
			installOrEnableTLS12();

			if ( corecomm.callback != null && corecomm.callback instanceof ICallbackIncompletePost ) {
				try {
					Util.dlog("Serviço: " + this.corecomm.getClass().getName());
					Util.dlog("------ SSLProtocolException -------");
				} catch (Exception e) {
				}
				corecomm.hideProgress();
				corecomm.running = false;
				ICallbackIncompletePost cb = (ICallbackIncompletePost)corecomm.callback;

				cb.onIncompletePost(error);
				return;
			}

			sslMessage = "Exceção na Segurança de Comunicação. Este dispositivo não atende à exigência mínima para a comunicação com um servidor seguro.";
		}

		try {
			Util.dlog("CORECOMMJ ONFAILURE --- " + this.corecomm.getClass().getCanonicalName() + "\n" + new String(resultado) + "\n");
		} catch (Exception e) {
		}
		try {
			Util.dlog("CORECOMMJ ONFAILURE --- " + this.corecomm.getClass().getCanonicalName() + "\n" + error.getLocalizedMessage() + "\n");
		} catch (Exception e) {
		}
		this.decodeResult(resultado, error);
		this.corecomm.running = false;
	}

	private boolean isRetryException(Throwable error) {
		if ( error == null ) {
			return false;
		}

		// Only one level of cause is checked: a wrapper around a SocketTimeoutException counts,
		// but a timeout nested two wrappers deep does not.
		if ( error.getCause() != null ) {
			error = error.getCause();
		}
		if ( error != null && (error instanceof ConnectTimeoutException ||
											   error instanceof NoHttpResponseException||
											   error instanceof UnknownHostException  ||
											   error instanceof SocketException       ||
                                       		   error instanceof SocketTimeoutException) ) {
			return true;
		}

		return false;
	}

	private boolean isTLSException(Throwable error) {
		if ( error == null ) {
			return false;
		}

		if ( error.getCause() != null ) {
			error = error.getCause();
		}
		if ( error != null && ( error instanceof SSLProtocolException || error instanceof SSLHandshakeException ) ) {
			return true;
		}

		return false;
	}

	private void installOrEnableTLS12() {
		BugFixerSSLPriorAndroid6.doFix(CustomApplication.getAppContext());
	}

	@Override
	public void onFinish() {
		try {
			Util.dlog("CORECOMM FINISH --- " + this.corecomm.getClass().getCanonicalName() + "\n");
		} catch (Exception e) {
		}
		corecomm.hideProgress();
		corecomm.running = false;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		String resultado = new String(responseBody);

		try {
			Util.dlog("CORECOMM SUCCESS --- " + this.corecomm.getClass().getCanonicalName() + "\n" + resultado + "\n");
		} catch (Exception e) {
		}
		this.decodeResult(resultado, null);
		this.corecomm.running = false;
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		// A missing body becomes an empty string, so decodeResult skips parsing and relies on the
		// exception.
		this.processarFalha(error, responseBody==null?"":new String(responseBody));
	}

	public void setForceRetry( boolean forceRetry ) {
		this.forceRetry = forceRetry;
	}
}
