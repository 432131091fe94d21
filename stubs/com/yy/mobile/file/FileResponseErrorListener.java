// Stand-in for the host app's file request error callback (com.yy.mobile.file).
package com.yy.mobile.file;

public interface FileResponseErrorListener {

    void onErrorResponse(FileRequestException err);
}
