// Stand-in for the host app's screen-size helper (com.yy.mobile.util).
package com.yy.mobile.util;

import android.content.Context;

import com.yy.mobile.config.AppConfig;

public class ScreenUtils {

    private static final ScreenUtils INSTANCE = new ScreenUtils();

    public static ScreenUtils getInstance() {
        return INSTANCE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public int getScreenHeight() {
        return getScreenHeight(AppConfig.getInstance().getContext());
    }
}
