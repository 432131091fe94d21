// Stand-in for the host app's HTTP response callback (com.yy.mobile.http).
package com.yy.mobile.http;

public interface HttpResponseListener<T> {

    void onResponse(T response);
}
