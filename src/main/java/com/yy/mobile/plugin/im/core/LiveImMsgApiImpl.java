package com.yy.mobile.plugin.im.core;

import com.garvato.core.CoreFactory;
import com.yy.mobile.ylink.bridge.coreapi.ILiveImMsgApi;

/**
 * 给宿主调用的私信接口，转给1对1聊天core
 */
public class LiveImMsgApiImpl implements ILiveImMsgApi {

    @Override
    public void sendTextMsg(long uid, String content) {
        CoreFactory.getCore(ISayHelloCore.class).sendTextMsg(uid, content);
    }

    @Override
    public void queryUnreadCount(long uid) {
        CoreFactory.getCore(ISayHelloCore.class).queryUnreadCount(uid);
    }
}
