// Stand-in for the host app's saved-file result (com.yy.mobile.file.data).
package com.yy.mobile.file.data;

import java.io.File;

public class FileSaveResult {

    private final File file;

    public FileSaveResult(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public String toString() {
        return getPath();
    }
}
