package com.yy.mobile.plugin.im.core;

import com.garvato.core.ICoreClient;

import java.util.List;

/**
 * 群消息回调
 */
public interface IImGroupMsgClient extends ICoreClient {

    void onRecvGChatMsg2(long groupId, long folderId, List<ImGroupMsgInfo> msgList);

    void onUpdateGroupMsgReadStateByTs(boolean isSuccess, int folderId, int timestamp, boolean isMarkAllRead, int count);
}
