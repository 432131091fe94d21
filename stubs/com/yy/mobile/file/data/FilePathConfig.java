// Stand-in for the host app's file save target (com.yy.mobile.file.data).
package com.yy.mobile.file.data;

public class FilePathConfig extends FileRequestConfig {

    public FilePathConfig(String dir, String name) {
        super(dir, name);
    }
}
