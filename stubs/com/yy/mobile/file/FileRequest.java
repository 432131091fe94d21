// Stand-in for the host app's file request (com.yy.mobile.file): work done off the main thread, answered on it.
package com.yy.mobile.file;

public abstract class FileRequest<T> {

    private FileResponseListener<T> responseListener;
    private FileResponseErrorListener errorListener;

    public void setResponseListener(FileResponseListener<T> listener) {
        responseListener = listener;
    }

    public void setErrorListener(FileResponseErrorListener listener) {
        errorListener = listener;
    }

    /** Does the request's file work; runs on FileRequestManager's worker. */
    protected abstract T perform() throws Exception;

    void deliver(T result) {
        if (responseListener != null) {
            responseListener.onResponse(result);
        }
    }

    void deliverError(FileRequestException e) {
        if (errorListener != null) {
            errorListener.onErrorResponse(e);
        }
    }
}
