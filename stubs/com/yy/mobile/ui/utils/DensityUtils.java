// Stand-in for the host's dp-to-pixel converter under another name.
package com.yy.mobile.ui.utils;

import android.content.Context;

public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return DimenConverter.dip2px(context, dp);
    }
}
