/*
 * Signals an HTTP 409 response, keeping the server's response body.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class Conflict extends RestNetworkException {
    public Conflict(String responseBody) {
        super(409, responseBody, "Conflict");
    }
}
