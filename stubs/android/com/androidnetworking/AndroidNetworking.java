// Stand-in replacement for Fast Android Networking (not served on Maven Central), written for this
// project: only what the app calls, doing real HTTP through the OkHttp3 client given to initialize.
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient client;

    /** Every request goes through this client, so its interceptors see every call. */
    public static void initialize(Context context, OkHttpClient okHttpClient) {
        client = okHttpClient;
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    /** The client of initialize, for this replacement's own classes. */
    public static OkHttpClient client() {
        if (client == null) {
            throw new IllegalStateException("AndroidNetworking.initialize was not called");
        }
        return client;
    }
}
