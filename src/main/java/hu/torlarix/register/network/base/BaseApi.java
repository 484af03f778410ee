/*
 * Holds a request built by a subclass constructor and a response handler, and runs the request for
 * a string reply either asynchronously through the library or synchronously on the calling thread.
 * Subclasses must set anRequest in their constructor, and addListener should be called before
 * either run method.
 */
package hu.torlarix.register.network.base;

import android.util.Log;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.ANResponse;

import hu.torlarix.register.network.listener.APIResponseHandler;

public abstract class BaseApi {
    protected ANRequest anRequest;
    protected APIResponseHandler listener;

    public void addListener(APIResponseHandler listener) {
        this.listener = listener;
    }

    /**
     * The listener goes straight to the library and is not checked for null here, unlike in
     * runSync.
     */
    public void runAsync() {
        anRequest.getAsString(listener);
    }

    /**
     * Blocks the calling thread until the reply arrives, so Android requires it to run off the
     * main thread.
     */
    public void runSync() {
        final String TAG = "RUN_API_SYNC";
        Log.i(TAG, anRequest.getUrl());
        ANResponse response = anRequest.executeForString();
        String s = (String)response.getResult();

        // A null result ends in an unchecked exception naming the URL rather than a listener call;
        // the listener itself is checked only after the request has already run.
        if (s == null) {
            throw new RuntimeException("A Response null, URL: " + anRequest.getUrl());
        }
        if (listener == null) {
            throw new RuntimeException("NO LISTENER FOR API!");
        }

        listener.onResponse(s);
    }
}
