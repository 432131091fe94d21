// Stand-in for the host app's HTTP retry policy (com.yy.mobile.http): timeout per try, and retry() throws when no try is left.
package com.yy.mobile.http;

public interface ProgressListener {

    int getTimeoutMs();

    int getRetryCount();

    void retry(Request request, RequestError error);
}
