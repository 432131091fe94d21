// Stand-in for the host's report screenshot: draws the activity's window into a PNG in its cache folder and returns the file's path (null on failure).
package com.yy.mobile.ui.report.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ReportScreenShot {

    public static String takeScreenShot(Activity activity) {
        return save(activity, "report_screenshot.png", 1);
    }

    public static String getScreenShotPath(Activity activity) {
        return takeScreenShot(activity);
    }

    /** A quarter-size screenshot. */
    public static String getScreenShotThumbnail(Activity activity) {
        return save(activity, "report_screenshot_thumb.png", 4);
    }

    private static String save(Activity activity, String name, int scaleDown) {
        try {
            View view = activity.getWindow().getDecorView();
            int width = Math.max(1, view.getWidth());
            int height = Math.max(1, view.getHeight());
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            if (scaleDown > 1) {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / scaleDown), Math.max(1, height / scaleDown), true);
            }
            File file = new File(activity.getCacheDir(), name);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
