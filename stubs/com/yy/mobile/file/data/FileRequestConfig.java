// Stand-in for the host app's file request target (com.yy.mobile.file.data): a folder under external storage and a file name.
package com.yy.mobile.file.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileRequestConfig {

    public final String dir;
    public final String name;

    public FileRequestConfig(String dir, String name) {
        this.dir = dir;
        this.name = name;
    }

    File targetFile(Context context) {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        return new File(folder, name);
    }
}
