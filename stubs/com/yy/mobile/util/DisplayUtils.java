// Stand-in for the host app's display helper (com.yy.mobile.util): dp->px with a context or the app's.
package com.yy.mobile.util;

import android.content.Context;

import com.yy.mobile.config.AppConfig;

public class DisplayUtils {

    private static final DisplayUtils INSTANCE = new DisplayUtils();

    public static DisplayUtils getInstance() {
        return INSTANCE;
    }

    public static int dpToPx(Context context, float dp) {
        return DimenConverter.dip2px(context, dp);
    }

    public int dpToPx(int dp) {
        return DimenConverter.dip2px(AppConfig.getInstance().getContext(), dp);
    }
}
