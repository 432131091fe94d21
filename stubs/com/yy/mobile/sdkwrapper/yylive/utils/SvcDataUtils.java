// Stand-in for the host SDK adapter's service-data sender (com.yy.mobile.sdkwrapper.yylive.utils): data for a service type goes to the host's service link.
package com.yy.mobile.sdkwrapper.yylive.utils;

import com.garvato.core.ent.EntCoreImpl;

public class SvcDataUtils {

    public static void sendSvcData(byte[] data, int svcType, int flag) {
        EntCoreImpl.sendSvcData(svcType, data);
    }
}
