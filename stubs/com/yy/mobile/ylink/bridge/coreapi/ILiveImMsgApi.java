// Stand-in for the host app's live-room IM message API contract (ylink coreapi); the plug-in registers its implementation, the host calls it.
package com.yy.mobile.ylink.bridge.coreapi;

public interface ILiveImMsgApi {

    void sendTextMsg(long uid, String content);

    void queryUnreadCount(long uid);
}
