// Stand-in replacement for Fast Android Networking, written for this project.
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

/** Called on the main thread. */
public interface StringRequestListener {
    void onResponse(String response);

    void onError(ANError anError);
}
