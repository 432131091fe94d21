// Stand-in for the host's toast helper (several spellings of one call; the boolean asks for a long toast).
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        showToast(context, text, false);
    }

    public static void showToast(Context context, String text, boolean isLong) {
        if (context != null) {
            Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, String text) {
        showToast(context, text, false);
    }

    public static void show(Context context, String text, boolean isLong) {
        showToast(context, text, isLong);
    }
}
