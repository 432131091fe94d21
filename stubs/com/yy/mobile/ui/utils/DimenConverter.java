// Stand-in for the host's dp-to-pixel converter.
package com.yy.mobile.ui.utils;

import android.content.Context;

public class DimenConverter {

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
