// Stand-in replacement for Fast Android Networking, written for this project.
package com.androidnetworking.error;

import okhttp3.Response;

/**
 * A failed request: either it could not be made or the server could not be reached (detail
 * "connectionError", code 0, no body or response), or it answered with a non-2xx status (detail
 * "responseFromServerError", the HTTP status as code, the answer's body and response).
 */
public class ANError extends Exception {

    public static final String CONNECTION_ERROR = "connectionError";
    public static final String RESPONSE_FROM_SERVER_ERROR = "responseFromServerError";

    private final String errorDetail;
    private final int errorCode;
    private final String errorBody;
    private final Response response;

    public ANError(Throwable cause) {
        super(cause);
        this.errorDetail = CONNECTION_ERROR;
        this.errorCode = 0;
        this.errorBody = null;
        this.response = null;
    }

    public ANError(Response response, String body) {
        super("HTTP " + response.code() + " " + response.message());
        this.errorDetail = RESPONSE_FROM_SERVER_ERROR;
        this.errorCode = response.code();
        this.errorBody = body;
        this.response = response;
    }

    public String getErrorDetail() {
        return errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public Response getResponse() {
        return response;
    }
}
