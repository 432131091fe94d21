// Stand-in for the host app's file request failure (com.yy.mobile.file).
package com.yy.mobile.file;

public class FileRequestException extends Exception {

    public FileRequestException(String message, Throwable cause) {
        super(message, cause);
    }
}
