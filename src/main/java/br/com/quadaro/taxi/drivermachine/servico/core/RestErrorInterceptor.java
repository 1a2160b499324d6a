/*
 * Turns HTTP error status codes into exceptions, so that error replies reach the caller as
 * failures instead of responses. intercept lets the request proceed, then maps 400, 401, 403, 404,
 * 405, 409, 500, 502 and 503 each to its own exception type. Any other status of 400 or above
 * becomes a generic RestNetworkException carrying the code. Every exception gets the response body
 * as a string, and statuses below 400 pass through unchanged.
 */
package br.com.quadaro.taxi.drivermachine.servico.core;

import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.BadGateway;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.BadRequest;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.Conflict;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.Forbidden;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.InternalServerError;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.MethodNotAllowed;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.NotFound;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.RestNetworkException;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.ServiceUnavailable;
import br.com.quadaro.taxi.drivermachine.exceptions.RestNetworkExceptions.Unauthorized;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RestErrorInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        // The body is read in full into the exception, which consumes it. For example, a 418 falls
        // to the default branch and becomes RestNetworkException with code 418, the body and
        // "Response error".
        switch(response.code()){
            case 400:
                throw new BadRequest(response.body().string());
            case 401:
                throw new Unauthorized(response.body().string());
            case 403:
                throw new Forbidden(response.body().string());
            case 404:
                throw new NotFound(response.body().string());
            case 405:
                throw new MethodNotAllowed(response.body().string());
            case 500:
                throw new InternalServerError(response.body().string());
            case 502:
                throw new BadGateway(response.body().string());
            case 503:
                throw new ServiceUnavailable(response.body().string());
            case 409:
                throw new Conflict(response.body().string());
            default:
                if(response.code() >= 400)
                    throw new RestNetworkException(response.code(),response.body().string(),"Response error");
        }
        // Reached only for codes below 400, for example 200 or 304.
        return response;
    }

}
