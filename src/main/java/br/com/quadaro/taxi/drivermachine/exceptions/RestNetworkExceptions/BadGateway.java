/*
 * Signals an HTTP 502 response, keeping the server's response body for callers.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class BadGateway extends RestNetworkException {
    public BadGateway(String responseBody) {
        super(502, responseBody, "Bad Gateway");
    }
}
