// Stand-in for the host's toast helper taking a string resource.
package com.yy.mobile.ui.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context context, int stringRes) {
        if (context != null) {
            Toast.makeText(context, stringRes, Toast.LENGTH_SHORT).show();
        }
    }
}
