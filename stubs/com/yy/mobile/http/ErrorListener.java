// Stand-in for the host app's HTTP error callback (com.yy.mobile.http); callers implement it under either name.
package com.yy.mobile.http;

public interface ErrorListener {

    default void onErrorResponse(RequestError error) {
        onError(error);
    }

    default void onError(RequestError error) {
        onErrorResponse(error);
    }
}
