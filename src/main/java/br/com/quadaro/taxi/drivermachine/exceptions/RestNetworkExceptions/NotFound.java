/*
 * Signals an HTTP 404 response, keeping the server's response body.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class NotFound extends RestNetworkException {
    public NotFound(String responseBody) {
        super(404, responseBody, "Not found");
    }
}
