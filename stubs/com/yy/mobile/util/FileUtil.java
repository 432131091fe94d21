// Stand-in for the host app's file-delete helper (com.yy.mobile.util).
package com.yy.mobile.util;

import java.io.File;

public class FileUtil {

    public static boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }
}
