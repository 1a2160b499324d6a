/*
 * Signals an HTTP 400 response, keeping the server's response body for callers.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class BadRequest extends RestNetworkException {
    public BadRequest(String responseBody) {
        super(400, responseBody, "Bad Request");
    }
}
