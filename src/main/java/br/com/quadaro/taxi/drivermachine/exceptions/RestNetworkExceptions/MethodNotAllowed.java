/*
 * Signals an HTTP 405 response, keeping the server's response body for callers.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

public class MethodNotAllowed extends RestNetworkException {
    public MethodNotAllowed(String responseBody) {
        super(405, responseBody, "Method Not Allowed");
    }
}
