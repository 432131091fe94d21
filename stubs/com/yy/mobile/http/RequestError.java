// Stand-in for the host app's HTTP request failure (com.yy.mobile.http).
package com.yy.mobile.http;

public class RequestError extends RuntimeException {

    public RequestError(String message, Throwable cause) {
        super(message, cause);
    }
}
