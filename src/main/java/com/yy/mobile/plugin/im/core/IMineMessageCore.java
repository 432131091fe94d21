package com.yy.mobile.plugin.im.core;

import com.garvato.core.IBaseCore;

import java.util.List;
import java.util.Map;

/**
 * 我的消息core：会话列表、打招呼、系统消息、消息设置、链接安全
 */
public interface IMineMessageCore extends IBaseCore {

    void queryAllMineMessages();

    void querySayHelloList();

    void updateSayHelloList(List<MyMessageInfo> sayHelloList);

    void querySysMessageList();

    void openSysMessageList(long[] ids);

    void deleteMineMessage(long id);

    void clearMineMessage(long id);

    void deleteSysMessage(long id);

    void deleteSysMessages(long[] ids);

    void clearUnReadCount(long id);

    List<Long> getUidsWithoutInfo(List<MyMessageInfo> myMessageList);

    void refreshUnreadCount();

    boolean hasUnreadMessages();

    void setUnreadFlag(boolean hasUnread);

    void notifyMessageChanged();

    void onChatPageResume();

    void notifyBlackListed(long uid);

    void onJoinGroupRequestApproved(long groupId, long uid);

    /**
     * @return 0 安全, 1 需确认, 2 危险
     */
    int getUrlSafetyLevel(String url);

    boolean getUserMsgSetting(String key);

    void saveUserMsgSetting(String key, boolean value);

    void setUserMsgSetting(int taskId, String key, boolean value);

    void clearCache();

    void removeCacheEntry(String key);

    Map<String, Integer> getCacheCounts();
}
