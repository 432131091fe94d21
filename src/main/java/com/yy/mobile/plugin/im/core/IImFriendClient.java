/*
 * Listener contract for friend events: replies to friend list, user info and search requests, the
 * steps of add-friend verification, and pushed changes such as deletions, additions, profile edits
 * and online state. Replies to requests carry a CoreError next to their data.
 */
package com.yy.mobile.plugin.im.core;

import com.garvato.core.CoreError;
import com.garvato.core.ICoreClient;
import com.garvato.core.user.UserInfo;
import com.im.protocol.ProtocolMessages;

import java.util.List;
import java.util.Map;

/**
 * 好友相关回调，由ImFriendCoreImpl通知
 */
public interface IImFriendClient extends ICoreClient {

    void onRequestFriendList(List<ImFriendInfo> friendList, CoreError error);

    /**
     * context has the same Map<Long, String> type that goes into
     * IImFriendCore.requestBaseUserInfoList, so a receiver can tell which request this list
     * answers.
     */
    void onRequestImBaseUserInfo(List<ImFriendInfo> userList, Map<Long, String> context, CoreError error);

    void onRequestImDetailUserInfo(ImFriendInfo friendInfo, CoreError error);

    void onRespImDetailUserInfo(ImFriendInfo friendInfo);

    void onRequestUnFriendListToUI(List<ImFriendInfo> list, CoreError error);

    void onDeleteFriendNotify(long uid, CoreError error);

    void onDeleteFriendFolderNotify(int folderId, CoreError error);

    void onAddFriendNotify(long uid, int folderId, ImFriendInfo friendInfo);

    void onFriendInfoChangedNotify(ImFriendInfo friendInfo);

    void onFriendOnlineStatusChangedNotify(long uid, UserInfo.OnlineState onlineState);

    void updateFriendRemarkInfo(long uid, String remark);

    void updateBuddyRemark(Map<Long, String> remarks);

    /**
     * Maps each uid to a one-byte relation code.
     */
    void queryChatRelationShipResp(Map<Long, Byte> relations);

    void onRequestAddFriendStrategy(long buddyUid, int tactics, int score, String key, String verify, String name);

    void onSearchAddBuddyByScoreRes(long peerId, boolean resultCode, int score);

    void onSearchAddBuddyByJiFenRes(long peerId, boolean resultCode, int score);

    void onAnswerByQuestionRes(long peerId, boolean resultCode);

    void onReqAddBuddyByQuestionRes(long peerId, boolean resultCode, int addBuddyRes, String question, String answer);

    void onSearchBuddyResVer2(int resCode, long originId, int originType, String originName, String updateTime, int isOnline);

    void onSearchBuddyResReturn(int resCode, long sessionId, int type, byte shouldSearchGroup);

    void onReqAddBuddyVerifyRes(int resCode, long originId, int originType, String originName, String updateTime, String message, int size);

    void onReqAddBuddyVerifyResSms(int resCode, long originId, int originType, String originName, String updateTime, String message, int size);

    void onAddFolderRes(int resCode, int folderId, String folderName);

    void updateChatChannelTopBar(long uid, long channelId);

    void requestFriendStatusChangeChannelInfo(List<ImFriendInfo> friendList);

    /**
     * Carries the raw protocol contact, not an ImFriendInfo.
     */
    void onBuddyInfoChanged(ProtocolMessages.ContactDetail contact);
}
