// Stand-in for the host app's file request result callback (com.yy.mobile.file).
package com.yy.mobile.file;

public interface FileResponseListener<T> {

    void onResponse(T result);
}
