/*
 * Friend operations: the friend list and user info lookups, removing friends, add requests checked
 * by a question, a score or plain verification, remarks, this account's own add-friend policy, and
 * a set of say-hello uids. Most request methods return nothing, and their answers arrive through
 * IImFriendClient callbacks such as onRequestImBaseUserInfo.
 */
package com.yy.mobile.plugin.im.core;

import com.garvato.core.IBaseCore;
import com.im.protocol.ProtocolMessages;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

import java.util.List;
import java.util.Map;

/**
 * 好友core：好友列表、资料、备注、加好友验证、打招呼用户
 */
public interface IImFriendCore extends IBaseCore {

    /**
     * 处理加我为好友请求的操作
     */
    enum AddMeReqOperator {
        /**
         * Codes are stored explicitly, not taken from the order of the constants; for example,
         * Reject.getInt() gives 1 however the constants are ordered.
         */
        Accept(0), Reject(1);

        private final int value;

        AddMeReqOperator(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }
    }

    String getAddBuddyQuestion();

    String getAddBuddyAnswer();

    int getAddBuddyScoreLimit();

    int getAddBuddyVerifyType();

    boolean isAddBuddyNeedAnswer();

    void requestSearchBuddyByYYCode(long yyCode, String key, String data);

    void getUnFriendListFromDb();

    List<ImFriendInfo> getFriendList();

    boolean isOfficialAccount(long uid);

    void queryChatRelationShip(List<Long> uids);

    List<Long> getFriendUids();

    /**
     * context travels with the request and has the same type as the maps from getContextMap and
     * getUnFriendContextMap, which isRequestFriendListContext and isUnFriendContext test.
     */
    void requestBaseUserInfoList(List<Long> uidList, Map<Long, String> context);

    void requestDetailUserInfo(long userId);

    boolean isFriend(long uid);

    /**
     * May return null; GroupMsgCoreImpl then leaves the nickname of a received message unset.
     */
    ImUserInfo getFriendInfo(long uid);

    void requestFriendOnlineStatus(List<Long> uids);

    void deleteFriend(long uid);

    void handleAddMeReq(long uid, int type, String nickName, String reason, String remark, AddMeReqOperator operator);

    void addBuddyByQuestion(long buddyUid, int questionId, String msg);

    void addBuddyByScoreVerify(long buddyUid, String key, String value);

    void requestAddBuddyVerify(long peerId, int verifyType, String question, String answer, String extraInfo);

    void requestRemarkList();

    void requestSingleRemark(long uid);

    void updateMyRemark(long account, String remarkNew);

    void updateMyChannelInfo(long vid, String channelName, String channelPwd, String instruction);

    void postSetFriendRemark(int taskId);

    void postAddFriendInfo(long clientIdentify, int enterMeMark, String userPortrait, String userName, String signature, boolean isUpdate, String loginInfo);

    void requestAddFriendStrategy(long yyNum);

    void setAddBuddyNeedVerify();

    void setAddBuddyQuestionLimit(String question, String answer);

    void setTwoAddFriendVerify(String question, String answer);

    void setAddBuddyRejectVerify();

    void setAddBuddyScoreLimit(int score);

    void getMyFriendVerificationPolicy2();

    Map<Long, String> getContextMap();

    boolean isRequestFriendListContext(Map<Long, String> context);

    void updateUnFriendInfoList(List<ImFriendInfo> friendList, Map<Long, String> context);

    void updateFriendInfoList(List<ImFriendInfo> friendList, Map<Long, String> context);

    boolean isSayHelloUid(long uid);

    /**
     * The say-hello methods take a boxed Long; the remove methods return a boolean result.
     */
    void saveSayHelloUid(Long uid);

    void batchSaveSayHelloUid(List<Long> uids);

    boolean removeSayHelloUid(Long uid);

    boolean batchRemoveSayHelloUid(List<Long> deleteUserList);

    List<Long> getSayHelloUidList();

    void addFriendTips(List<Long> uids);

    void removeFriendRecord(long uid);

    void clearFriendRecords();

    void sendFriendRequest(long uid, int location, String reason);

    Map<Long, String> getUnFriendContextMap();

    boolean isUnFriendContext(Map<Long, String> context);

    ImFriendInfo buildFriendInfoFromDetail(ProtocolMessages.FullUserProfile userInfo);
}
