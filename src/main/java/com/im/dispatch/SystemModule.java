/*
 * Routes this module's incoming data through a MessageDispatcher. It also collects device and
 * network details into an init request and offers a SHA-1 helper that returns the digest as
 * lower-case hex bytes.
 */
package com.im.dispatch;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.im.core.ImSdkCore;
import com.im.module.ImModuleImpl;
import com.bratevik.request.SystemRequests;
import com.bratevik.base.YYSdkService;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SystemModule extends ImModuleImpl {
    public SystemModule(ImSdkCore transport) {
        super(transport);
        // Data arriving at this module is decoded through the dispatcher's index table.
        dataCallback = new MessageDispatcher(this);
    }

    public void initSystemInfo() {
        TelephonyManager tm = (TelephonyManager) transport.getContext().getSystemService(Context.TELEPHONY_SERVICE);

        Configuration conf = transport.getContext().getResources().getConfiguration();
        // MCC and MNC come from the resource Configuration, not from the TelephonyManager obtained
        // above.
        int _mcc = conf.mcc;
        int _mnc = conf.mnc;
        SystemRequests.SystemInitRequest sysMod = new SystemRequests.SystemInitRequest((byte) 0, YYSdkService.getAppKey(transport.getContext()));
        sysMod.mnc = _mnc;
        sysMod.mcc = _mcc;
        sysMod.uid = transport.getUid();
        sysMod.clientVersion = transport.getClientVersion();

        String statrIMEI = tm.getDeviceId();
        // This field and the two below are assigned only for non-null values, so otherwise the
        // request keeps whatever it already held.
        if (statrIMEI != null) {
            sysMod.deviceId = statrIMEI;
        }

        String phoneModel = Build.MODEL; // 手机型号
        if (phoneModel != null) {
            sysMod.phoneModel = phoneModel;
        }
        String phoneSystemVer = Build.VERSION.RELEASE;
        if (phoneSystemVer != null) {
            sysMod.systemVersion = phoneSystemVer;
        }
        Log.i("YYSDK", "systemInit  DeviceId(IMEI)= " + sysMod.deviceId + " IMSI MCC (Mobile Country Code)= " + _mcc + " IMSI MNC (Mobile Network Code)= " + _mnc + " phone model= " + sysMod.phoneModel + " phone system ver=" + sysMod.systemVersion);
    }

    /**
     * Hashes passwd's bytes in the platform default charset and returns 40 ASCII bytes rather than
     * a String. It returns null if no SHA-1 implementation is available.
     */
    public byte[] sha1Hex(String passwd) {
        final char[] base_char = "0123456789abcdef".toCharArray();
        try {
            MessageDigest md = MessageDigest.getInstance("sha-1");
            int realLen = passwd.getBytes().length;
            byte[] bytes = passwd.getBytes();
            // For an empty password the update is skipped, so the result is the digest of empty
            // input.
            if (realLen > 0)
                md.update(bytes, 0, realLen);
            byte[] byt = md.digest();

            char[] str = new char[base_char.length];
            byte[] bt = new String(base_char).getBytes();
            byte[] tbyt = new byte[40];

            // lower-case hex digits of the 20-byte digest
            for (int i = 0; i < 20; i++) {
                // The high nibble and then the low nibble index the hex alphabet. For example, a
                // digest byte of 0xA7 gives 'a' and then '7', which are stored at 2*i and 2*i+1.
                byte byt16h = bt[((byt[i] & 0xf0) >> 4)];
                byte byt16l = bt[(byt[i] & 0xf)];
                tbyt[2*i] = byt16h;
                tbyt[2*i+1] = byt16l;
            }
            return tbyt;
        }
        catch (NoSuchAlgorithmException e) {
            Log.e("YYSDK", "robin getPasswdSha1 exception");
            e.printStackTrace();
            return null;
        }
    }

}
