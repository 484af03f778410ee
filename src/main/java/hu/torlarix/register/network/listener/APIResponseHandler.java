/*
 * Turns the text body of an asynchronous request into one of two hooks. A body whose "success"
 * field reads "true" hands its "response" object to onAPISuccess, and anything else ends in
 * onAPIError with a message and a code. A body that is not JSON, or that lacks the expected keys,
 * becomes an error with code "json_ex". A network failure becomes an error with code "-1", after
 * its details are logged and sent to Crashlytics. Presenters override the two hooks in anonymous
 * subclasses, and both hooks do nothing by default.
 */
package hu.torlarix.register.network.listener;

import android.util.Log;

import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.json.JSONException;
import org.json.JSONObject;

public class APIResponseHandler implements StringRequestListener {

    String logTag;
    boolean loggingEnabled;
    /**
     * Guards every log call in the class, and since it is a constant true those calls always run.
     */
    private static final boolean LOG_ALL = true;

    public APIResponseHandler(boolean prmLoggingEnabled, String prmLogTag) {
        super();
        this.logTag = prmLogTag;
        this.loggingEnabled = prmLoggingEnabled;
    }

    // Logs the output in chunks of at most 1000 characters
    private void log(String tagPrefix, Object output) {
        String text = output.toString();

        // Example: a 2500-character text gives lastChunk 2, so the loop logs 0–1000, 1000–2000 and
        // 2000–2500. A text of exactly 2000 characters also gets a third pass, where start and end
        // are both 2000 and an empty chunk is logged.
        int lastChunk = text.length() / 1000;
        for (int chunk = 0; chunk <= lastChunk; ) {
            int start = chunk * 1000;
            chunk++;
            int end = chunk * 1000;

            // Clamps the last chunk to the text length so substring stays in range.
            if (end > text.length()) {
                end = text.length();
            }
            Log.v(tagPrefix + "_API", text.substring(start, end));
        }

    }


    /**
     * Compared below with anError.getErrorDetail() to choose a readable connection message.
     */
    final String CONN_ERR = "connectionError";

    @Override
    public void onResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            // A missing "success" key throws JSONException, so that case reaches the catch block
            // rather than either branch.
            if (responseObject.getString("success").equals("true")) {
                // SUCCESS FROM API

                if (LOG_ALL) log("SUCCESS", "OK for API (" + this.logTag + ") responded with JSON: (success = true).");
                // The override may throw JSONException while parsing its own fields, and the catch
                // below turns that into onAPIError with "json_ex" too.
                onAPISuccess(responseObject.getJSONObject("response"));
            } else {
                // ERROR FROM API

                if (LOG_ALL) log("ERROR: ", responseObject);
                // The error branch needs "error" with both "message" and "code"; if any is absent
                // the catch block reports json_ex instead.
                JSONObject errorObject = responseObject.getJSONObject("error");
                onAPIError(errorObject.getString("message"), errorObject.getString("code"));
            }
        } catch (JSONException e) {
            // JSON EXCEPTION - INVALID RESPONSE


            if (LOG_ALL) log("JSON_EX: ", response);
            e.printStackTrace();
            // The exception text becomes the message, so the view sees the parser's wording.
            onAPIError(e.getMessage(), "json_ex");
        }

    }

    protected void onAPISuccess(JSONObject responseObject) throws JSONException {

    }

    protected void onAPIError(String errorMessage, String code) {
    }


    @Override
    public void onError(ANError anError) {
        if (LOG_ALL) log("NETWORK_ERROR", "for API: " + this.logTag);
        if (LOG_ALL) log("NETWORK_ERROR", "anError object toString():" + anError.toString());
        if (LOG_ALL) log("NETWORK_ERROR", "errorDetail:" + anError.getErrorDetail());
        if (LOG_ALL) log("NETWORK_ERROR", "msg:" + anError.getMessage());
        if (LOG_ALL) log("NETWORK_ERROR", "errorBody:" + anError.getErrorBody());
        if (LOG_ALL) log("NETWORK_ERROR", "errorCode:" + anError.getErrorCode());

        // Gathers the same details into one multi-line text and wraps it in an Exception, so
        // Crashlytics records it as a non-fatal report with a stack trace starting here.
        String logToFirebaseStr = "anError object toString():" + anError.toString() + "\n";
        logToFirebaseStr += "errorDetail:" + anError.getErrorDetail() + "\n";
        logToFirebaseStr += "msg:" + anError.getMessage() + "\n";
        logToFirebaseStr += "errorBody:" + anError.getErrorBody() + "\n";
        logToFirebaseStr += "errorCode:" + anError.getErrorCode() + "\n";

        Exception e = new Exception(logToFirebaseStr);
        FirebaseCrashlytics.getInstance().recordException(e);


        // Only the log line differs here; the error passed on is decided below.
        if (anError.getResponse() != null) {
            if (LOG_ALL) log("NETWORK_ERROR", "response:" + anError.getResponse().toString());
        }
        else {
            if (LOG_ALL) log("NETWORK_ERROR", "response:null - likely because there was no internet connection.");
        }


        // Both outcomes use code "-1". The connection case gets a fixed readable message, and any
        // other failure passes the library's own message.
        if (anError.getErrorDetail().equals(CONN_ERR)) {
            onAPIError("Connection error. Check your internet connection please.", "-1");
        } else {
            onAPIError(anError.getMessage(), "-1");
        }

    }
}
