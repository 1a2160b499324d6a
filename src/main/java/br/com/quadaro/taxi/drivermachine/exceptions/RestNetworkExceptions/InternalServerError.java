/*
 * Signals an HTTP 500 response, keeping the server's response body for callers.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class InternalServerError extends RestNetworkException {
    public InternalServerError(String responseBody) {
        super(500, responseBody, "Internal Server Error");
    }
}
