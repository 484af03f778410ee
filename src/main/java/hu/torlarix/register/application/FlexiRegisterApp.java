/*
 * Sets up, at application start, the HTTP client that AndroidNetworking uses. It is an OkHttp
 * client with a logging network interceptor, and it speaks only HTTP/1.1.
 */
package hu.torlarix.register.application;

import com.androidnetworking.AndroidNetworking;
import com.orm.SugarApp;

import hu.torlarix.register.BuildConfig;
import hu.torlarix.register.util.RealInterceptor;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

public class FlexiRegisterApp extends SugarApp {

    @Override
    public void onCreate() {
        super.onCreate();

        RealInterceptor interceptor = new RealInterceptor();
        // URLs and status codes are logged, request bodies only in debug builds; headers and timing
        // are not.
        interceptor.enableLoggingForBody(BuildConfig.DEBUG);
        interceptor.enableLoggingForUrl(true);
        interceptor.enableLoggingForHeaders(false);
        interceptor.enableLoggingForHttpStatusCodes(true);
        interceptor.enableLoggingForExecutionTime(false);

        // With HTTP/1.1 as the only protocol, connections never move to HTTP/2.
        OkHttpClient okHttpClient = new OkHttpClient()
                .newBuilder()
                .addNetworkInterceptor(interceptor)
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .build();

        // Runs in onCreate so that the client is in place before any request is made.
        AndroidNetworking.initialize(getApplicationContext(),okHttpClient);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
