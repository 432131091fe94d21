/*
 * Converts a long id with UidConverter.toInt, wraps it in an app-channel info request and sends it
 * through the singleton's request sender.
 */
package com.im.outlet.appchannel;

import com.im.module.UidConverter;
import com.im.outlet.ImSdk;
import com.im.proto.resource.AppChannelModels;

public class AppChannelRequests {

    public static void requestAppChannelInfo(long id) {
        int userId = UidConverter.toInt(id);
        AppChannelModels.AppChannelInfoRequest request = new AppChannelModels.AppChannelInfoRequest(userId);
        ImSdk.getInstance().getRequestSender().send(request);
    }
}
