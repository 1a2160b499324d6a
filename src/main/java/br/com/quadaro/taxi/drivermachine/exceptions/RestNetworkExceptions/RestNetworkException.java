/*
 * Checked IOException carrying an HTTP status code and raw response body; subclasses such as
 * NotFound fix the code and reason phrase.
 */
package br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions;

import androidx.annotation.Nullable;

import java.io.IOException;

public class RestNetworkException extends IOException {
    private int statusCode;
    /**
     * Stored as passed, so it may be null.
     */
    @Nullable
    private String responseBody;

    public RestNetworkException(int statusCode, String responseBody, String message) {
        super(message);
        this.statusCode = statusCode;
        this.responseBody = responseBody;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Nullable
    public String getResponseBody() {
        return responseBody;
    }
}
