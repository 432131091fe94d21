// Stand-in for the host app's HTTP cache folder helper (com.yy.mobile.http).
package com.yy.mobile.http;

import android.content.Context;

import java.io.File;

public class HttpCacheUtil {

    public static File getCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        dir.mkdirs();
        return dir;
    }
}
