package com.yy.mobile.plugin.im.core;

import com.garvato.core.ICoreClient;

import java.util.List;
import java.util.Map;

/**
 * 我的消息列表、系统消息与消息设置回调
 */
public interface IMineMessageClient extends ICoreClient {

    void onOnlineStateChanged(byte flag);

    void onQueryAllMineMessageList(int result, List<MyMessageInfo> myMessageList);

    void onQueryAllMineSayHelloList(int result, List<MyMessageInfo> sayHelloList);

    void onDeleteMineMessage(int result, long id);

    void onRecvJoinGroupRequest(int result, int errorCode, String errorMsg);

    void onQuerySysMessageList(int result, List<SysMessageInfo> list);

    void onDeleteSysMessage(int result, long id);

    void onUpdateSysMessageStatus(int result, long id, SysMessageInfo.SysMsgStatus status);

    void onNewUnreadMsgEntranceCount(int strongCount, int weakCount);

    void onQuerySecureWap(int resultCode);

    void onRequestUserMsgSettingState(int taskId, long uid, int resCode, Map<String, Boolean> msgSettings);

    void onUpdateUserMsgSettingState(int taskId, long uid, int resCode);
}
