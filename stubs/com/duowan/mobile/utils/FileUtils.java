// Stand-in for the IM SDK's file helpers (outside code).
package com.duowan.mobile.utils;

import java.io.File;

public class FileUtils {
    /** The SDK's log folder, relative to the storage root it is appended to. */
    private static final String LOG_SUB_DIR = "/im/logs";

    public static Boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    public static String getLogSubDir() {
        return LOG_SUB_DIR;
    }
}
