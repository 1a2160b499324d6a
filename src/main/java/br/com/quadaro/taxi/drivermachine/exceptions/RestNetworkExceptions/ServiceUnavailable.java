/*
 * Signals an HTTP 503 response, keeping the server's response body for callers.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class ServiceUnavailable extends RestNetworkException {
    public ServiceUnavailable(String responseBody) {
        super(503, responseBody, "Service Unavailable");
    }
}
