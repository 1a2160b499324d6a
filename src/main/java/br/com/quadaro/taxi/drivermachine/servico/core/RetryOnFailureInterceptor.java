/*
 * Retries a request after network-level failures: up to maxRetries extra attempts with a
 * two-second sleep between them. GET is always retried, POST only when built with retryOnPost.
 * Only socket timeouts, unknown hosts and other socket errors are retried; other exceptions,
 * cancellations and the last attempt's failure are rethrown.
 */
package br.com.quadaro.taxi.drivermachine.servico.core;

import android.os.SystemClock;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryOnFailureInterceptor implements Interceptor {
	private int maxRetries = 3;
	private final static int RETRY_SLEEP_TIME_MILLIS = 2000;
	private boolean retryOnPostRequest;

	RetryOnFailureInterceptor(boolean retryOnPost){
		retryOnPostRequest = retryOnPost;
	}

	/**
	 * A negative count keeps the default of 3, and 0 disables retrying.
	 */
	RetryOnFailureInterceptor(boolean retryonPost, int maxTries){
		this(retryonPost);
		if(maxTries >= 0){
			maxRetries = maxTries;
		}

	}


	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		String method = request.method();

		if(maxRetries > 0){
			// With maxRetries 3 there are attempts 1 to 4, sleeping 2 seconds after each of the
			// first three failures; the fourth failure is rethrown.
			for(int retryCount = 1; retryCount <= maxRetries+ 1; retryCount++){
				try {
					return chain.proceed(request);
				} catch (Exception e) {
					if( "GET".equalsIgnoreCase(method) ||  "POST".equalsIgnoreCase(method) ){
						if( "POST".equalsIgnoreCase(method) ){
							if( ! retryOnPostRequest ){
								throw e;
							}
						}
						if( "Canceled".equalsIgnoreCase(e.getMessage()) ){
							throw e;
						}
						if( retryCount >= maxRetries+1){
							throw e;
						}
						if( e instanceof SocketTimeoutException || e instanceof UnknownHostException ||
							e instanceof SocketException){
							SystemClock.sleep(RETRY_SLEEP_TIME_MILLIS);
						}
						else {
							throw e;
						}
					} // Method == GET;
					else {
						throw e;
					}
				}
			} // for

			return null;
		} // if maxRetireis > 0.
		else {
			return chain.proceed(request);
		}
	}
}
