package hu.torlarix.register.util;

import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

/**
 * OkHttp interceptor that collects the enabled parts into one log message per request. Only the
 * URL is on by default.
 */
public class RealInterceptor implements Interceptor {

    private boolean logUrl = true;
    private boolean logBody = false;
    private boolean logHeaders = false;
    private boolean logHttpStatusCodes = false;
    private boolean logExecutionTime = false;

    /**
     * Utilize this switch to set up logging for URL. Default behavior is turned on.
     *
     * @param logUrl represents the desire to log or not the url information of a request.
     */
    public void enableLoggingForUrl(boolean logUrl) {
        this.logUrl = logUrl;
    }

    /**
     * Utilize this switch to set up logging for HTTP headers. Default behavior is turned off.
     *
     * @param logHeaders represents the desire to log or not the header information of a request.
     */
    public void enableLoggingForHeaders(boolean logHeaders) {
        this.logHeaders = logHeaders;
    }

    /**
     * Utilize this switch to set up logging for parameters. Default behavior is turned off.
     *
     * @param logBody represents the desire to log or not the body information of a request.
     */
    public void enableLoggingForBody(boolean logBody) {
        this.logBody = logBody;
    }

    /**
     * Utilize this switch to record HTTP status codes. Default behavior is turned off.
     *
     * @param logHttpStatusCodes represents the desire to log or not the status codes of responses.
     */
    public void enableLoggingForHttpStatusCodes(boolean logHttpStatusCodes) {
        this.logHttpStatusCodes = logHttpStatusCodes;
    }

    /**
     * Utilize this switch to have an estimate of the execution time of a http request.
     * Default behavior is turned off.
     *
     * @param logExecutionTime represents the desire to log or not the execution time of a request.
     */
    public void enableLoggingForExecutionTime(boolean logExecutionTime) {
        this.logExecutionTime = logExecutionTime;
    }

    /**
     * value must not be null. Both callers pass a built string, which may be empty if every flag
     * is off.
     */
    private void logInfo(Object value) {
        Log.i(getClass().getSimpleName(), value.toString());
    }

    private void logError(Object value) {
        Log.e(getClass().getSimpleName(), value.toString());
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        StringBuilder messageToLog = new StringBuilder();
        Request request = chain.request();
        RequestBody requestBody = request.body();
        boolean acceptsData = (requestBody != null);

        // Does logging related to URL is turned on?
        if (logUrl) {
            messageToLog.append("\nURL: " + request.url());
        }

        // Does logging related to request body is turned on?
        if (logBody) {
            // The body is copied into a separate Buffer and read as UTF-8. Form-encoded parameters
            // are split on '&' so each appears on its own line.
            if (acceptsData) {
                Buffer buffer = new Buffer();
                requestBody.writeTo(buffer);
                String params = "Param: "
                        + buffer.readString(Charset.forName("UTF-8"))
                        .replace("&", "\n" + "Param: ");
                messageToLog.append("\n" + params);
            } else {
                messageToLog.append("\nParam: <No params>");
            }
        }

        // Does logging related to request header is turned on?
        if (logHeaders) {
            String headers = "";
            Headers rawHeaders = request.headers();

            for (int i = 0, len = rawHeaders.size(); i < len; i++) {
                headers += "\nHeader: " + rawHeaders.name(i) + ": " + rawHeaders.value(i);
            }
            messageToLog.append(headers);
        }

		/* --------------------------------------------------------------------------------------
         *  RETRIEVING RESPONSE DATA
		 * --------------------------------------------------------------------------------------
		 */
        long timeBefore = System.nanoTime();
        // Timing starts just before proceed, so it covers the rest of the chain and the network,
        // not the logging work above.
        Response response = chain.proceed(request);

        // Does logging related to HTTP response code is turned on?
        if (logHttpStatusCodes) {
            messageToLog.append("\nHTTP Status code: " + response.code());
        }

        // Does logging related to operation execution time is turned on?
        long seconds = TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - timeBefore);
        long millis = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - timeBefore);

        if (logExecutionTime) {
            if (seconds > 1) {
                messageToLog.append("\nExecution time: " + seconds + " sec");
            } else {
                messageToLog.append("\nExecution time: " + millis + " ms");
            }
        }

        // Are the logs referring to Errors or general purpose operations?
        if (response.code() != 200) {
            logError(messageToLog.toString());
        } else {
            logInfo(messageToLog.toString());
        }

        return response;
    }

}
