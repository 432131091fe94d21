// Stand-in for the host app's hardware id helper (com.yy.mobile.util); apps can no longer read IMEI or MAC, so both are the Android id.
package com.yy.mobile.util;

import android.content.Context;

public class DeviceIdUtils {

    public static String getImei(Context context) {
        return DeviceInfoUtils.getDeviceId(context);
    }

    public static String getMacAddress(Context context) {
        return DeviceInfoUtils.getDeviceId(context);
    }
}
