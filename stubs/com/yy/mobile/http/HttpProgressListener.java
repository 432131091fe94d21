// Stand-in for the host app's HTTP progress callback (com.yy.mobile.http).
package com.yy.mobile.http;

public interface HttpProgressListener {

    void onProgress(HttpProgressInfo info);
}
