// Stand-in replacement for Fast Android Networking, written for this project.
package com.androidnetworking.common;

/** The answer of a synchronous request: the result, or null when the request failed. */
public class ANResponse<T> {

    private final T result;

    ANResponse(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }
}
