// Stand-in for the IM SDK's service identity helper (com.bratevik.base): the app key is the package name, the client id this install's Android id.
package com.bratevik.base;

import android.content.Context;

import com.yy.mobile.util.DeviceInfoUtils;

public class YYSdkService {

    public static String getAppKey(Context context) {
        return context.getPackageName();
    }

    public static String getClientId(Context context) {
        return DeviceInfoUtils.getDeviceId(context);
    }
}
