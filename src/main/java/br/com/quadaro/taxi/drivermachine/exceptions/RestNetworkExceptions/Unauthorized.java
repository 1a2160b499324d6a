/*
 * Signals an HTTP 401 response, keeping the server's response body for callers.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class Unauthorized extends RestNetworkException {
    public Unauthorized(String responseBody) {
        super(401, responseBody, "Unauthorized");
    }
}
