// Stand-in for the host app's HTTP transfer progress (com.yy.mobile.http).
package com.yy.mobile.http;

public class HttpProgressInfo {

    private final long progress;
    private final long total;

    public HttpProgressInfo(long progress, long total) {
        this.progress = progress;
        this.total = total;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    @Override
    public String toString() {
        return progress + "/" + total;
    }
}
