/*
 * Signals an HTTP 403 response, keeping the server's response body.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class Forbidden extends RestNetworkException {
    public Forbidden(String responseBody) {
        super(403, responseBody, "Forbidden");
    }
}
