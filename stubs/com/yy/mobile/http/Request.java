// Stand-in for the host app's HTTP request (com.yy.mobile.http): its url and parameters.
package com.yy.mobile.http;

public class Request {

    public final String url;
    public final MultipartParams params;

    public Request(String url, MultipartParams params) {
        this.url = url;
        this.params = params;
    }
}
