// Stand-in for the host app's device id helper (com.yy.mobile.util): the Android id.
package com.yy.mobile.util;

import android.content.Context;
import android.provider.Settings;

public class DeviceInfoUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
