/*
 * Declares the abstract callbacks a subclass implements for app group and folder events; each
 * method carries a MessageHandler annotation with its own numeric id, and the constructor hands a
 * Looper to the YYHandler base. No id repeats here, and none is used by ImGroupHandler. Many
 * callback names recur in that class under other ids, sometimes with identical parameter types and
 * sometimes with a different order or types, so a subclass must match callbacks by id and
 * signature, never by name alone.
 */
package com.im.outlet.group;

import android.os.Looper;

import com.im.protocol.ImGroupPackets;
import com.yy.mobile.YYHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

abstract public class ImAppGroupHandler extends YYHandler {

    public ImAppGroupHandler(Looper mainLooper) {
        super(mainLooper);
    }

    /**
     * Has the same four parameter types as ImGroupHandler's onNewGroupNotify (43023); only the
     * message id separates them.
     */
    @MessageHandler(message = 43058)
    public abstract void onNewGroupNotify(int resCode, int subsidUid, int entityType, long entityId);

    @MessageHandler(message = 43059)
    public abstract void onRecvJoinGroupRequest(int resCode, long groupId, String inviteInfo);

    /**
     * Parameter types match ImGroupHandler's 43002 callback exactly, byte last included.
     */
    @MessageHandler(message = 43060)
    public abstract void onJoinGroupOrFolderRes(int resCode, long groupId, int subsidUid, int entityType, long uid, byte hasPassword);

    /**
     * Parameter types match ImGroupHandler's 43028 callback exactly.
     */
    @MessageHandler(message = 43061)
    public abstract void onAddNewUserToGroupOrFolder(int resCode, boolean isAdd, int subsidUid, int entityType, long groupId, long uid, byte role);

    @MessageHandler(message = 43062)
    public abstract void onRejectUserJoinGrpOrFldRes(int resCode, int subsidUid, long groupId, long uid);

    @MessageHandler(message = 43063)
    public abstract void onRejectUserJoinGrpOrFld(int resCode, int subsidUid, long groupId, long uid, String msg, byte role);

    @MessageHandler(message = 43064)
    public abstract void onAcceptedInvitationToGroupOrFolderNotify(int resCode, int subsidUid, int appgroupType, long subsidGroupId, long uid, int time, boolean hasPassword);

    @MessageHandler(message = 43065)
    public abstract void onAcceptedInvitationToGroupFromChannelNotify(int resCode, int subsidUid, long groupId, long channelId);

    /**
     * The two ArrayList<Long> parameters arrive refused first, then muted; ImGroupHandler's 43048
     * and 43009 callbacks take them muted first, so code shared between the two classes must not
     * assume one order.
     */
    @MessageHandler(message = 43066)
    public abstract void onKickUserOutOfGrpOrFldRes(int resCode, int subsidUid, int appgroupType, long subsidGroupId, String reason, boolean hasPassword, ArrayList<Long> refusedUides, ArrayList<Long> mutedUides, Map<Long, Integer> refusedReason);

    /**
     * Keeps the same refused-then-muted order as onKickUserOutOfGrpOrFldRes above.
     */
    @MessageHandler(message = 43067)
    public abstract void onKickGrpOrFldMemberNotify(int resCode, int subsidUid, int appgroupType, long subsidGroupId, String nick, boolean hasPassword, ArrayList<Long> refusedUides, ArrayList<Long> mutedUides, Map<Long, Integer> refusedReason);

    /**
     * Boxed parameters, identical to ImGroupHandler's 43056 callback; unboxing a null one would
     * throw NullPointerException.
     */
    @MessageHandler(message = 43068)
    public abstract void onInviteJoinGrpOrFldRes(Integer subUid, Integer appGroupType, Long groupId, Integer time, Map<Long, Integer> requestUids);

    @MessageHandler(message = 43069)
    public abstract void onInviteUserToGroupOrFolder(int resCode, int subUid, long appGroupId, long channelId, int appZoneId, String nick, String avatar, int zone);

    @MessageHandler(message = 43070)
    public abstract void onInviteToGroupFromChannel(int resCode, long channelId, long groupId, int appZoneId, String nick, String avatar);

    @MessageHandler(message = 43071)
    public abstract void onQuitGroupOrFolderNotify(int resCode, int subUid, int appgroupType, long subsidGroupId, boolean hasPassword);

    @MessageHandler(message = 43073)
    public abstract void onRejectUserJoinGrpOrFldBroc(int resCode, int subUid, long appGroupId, long channelId, String channelNick);

    /**
     * Receives the same Integer-keyed IntIntMapPacket map as onGetPrivateGroupListRes and
     * ImGroupHandler's 43004 callback, with no leading int.
     */
    @MessageHandler(message = 43074)
    public abstract void onGetGroupListRes(Map<Integer, ImGroupPackets.IntIntMapPacket> resList);

    /**
     * Receives only the int context and no list; ImGroupHandler declares the same shape under
     * 43017.
     */
    @MessageHandler(message = 43075)
    public abstract void onGetGroupListTimeout(int pContext);

    /**
     * Takes int, int, int, long, String, the shape of ImGroupHandler's onDismissFld, while
     * ImGroupHandler's onDismissGrp takes a long and two Strings after its two ints.
     */
    @MessageHandler(message = 43077)
    public abstract void onDismissGrp(int pContext, int subUid, int appGroupType, long subsidGroupId, String nick);

    /**
     * This and the next three admin callbacks share one parameter list, identical to
     * ImGroupHandler's 43043 to 43046.
     */
    @MessageHandler(message = 43078)
    public abstract void onSetGroupOrFoldAdminRes(int pContext, int subUid, int appGroupType, long subsidGroupId, long uid);

    @MessageHandler(message = 43079)
    public abstract void onGroupOrFoldAdminSetNotify(int pContext, int subUid, int appGroupType, long subsidGroupId, long uid);

    @MessageHandler(message = 43080)
    public abstract void onRevokeGroupOrFoldAdminRes(int pContext, int subUid, int appGroupType, long subsidGroupId, long uid);

    @MessageHandler(message = 43081)
    public abstract void onGroupOrFoldAdminRevokeNotify(int pContext, int subUid, int appGroupType, long subsidGroupId, long uid);

    @MessageHandler(message = 43082)
    public abstract void onNewAppPrivateGroupNotify(int pContext, int subUid, long subsidGroupId, int time, Collection<Long> requestUids);

    @MessageHandler(message = 43083)
    public abstract void onQuitAppPrivateGroupNotify(int pContext, int subUid, long subsidGroupId);

    /**
     * Receives both a Collection<Long> and a Long-to-Integer map before the trailing int.
     */
    @MessageHandler(message = 43084)
    public abstract void onInviteToAppPrivateGroupNotify(int pContext, int subUid, long subsidGroupId, Collection<Long> requestUid, Map<Long, Integer> requestUids, int value);

    @MessageHandler(message = 43085)
    public abstract void onGetPrivateGroupListRes(Map<Integer, ImGroupPackets.IntIntMapPacket> resList);

    @MessageHandler(message = 43086)
    public abstract void onKickOutOfAppPrivateGroupNotify(int pContext, int subUid, long subsidGroupId, ArrayList<Long> refusedUides, Map<Long, Integer> refusedReason);

    /**
     * Ends in a collection of uids where onSetGroupOrFoldAdminRes ends in a single long uid; the
     * revoke callback below has the same shape.
     */
    @MessageHandler(message = 43089)
    public abstract void onSetGroupOrFoldAdminBatchRes(int pContext, int subUid, int appGroupType, long subsidGroupId, Collection<Long> uids);

    @MessageHandler(message = 43090)
    public abstract void onImRevokeAppGrpOrFldAdminBatchRes(int pContext, int subUid, int appGroupType, long subsidGroupId, Collection<Long> uids);

    @MessageHandler(message = 43091)
    public abstract void onImPullJoinAppGrpOrFldRes(int pContext, int subUid, long subsidGroupId, int ownerSubUid, Map<Long, Integer> requestUids);

    @MessageHandler(message = 43092)
    public abstract void onImPullJoinAppGrpOrFldBroc(int pContext, int subUid, long subsidGroupId, long uid, String adminNick, String adminAvatar, int nickNick, Collection<Long> requestUids);

    @MessageHandler(message = 43093)
    public abstract void onImPullJoinAppGrpOrFldRequestToAdmin(int pContext, int subUid, Map<Long, Integer> requestUids, long subsidGroupId, String adminNick, String adminAvatar, int nickNick);

    /**
     * Here requestUids is one long and the collection is approver, unlike the pull-join callbacks
     * above, where requestUids is a map or collection.
     */
    @MessageHandler(message = 43094)
    public abstract void onImApprovePullJoinAppGrpOrFldRes(int pContext, int subUid, long subsidGroupId, int ownerSubUid, long requestUids, Collection<Long> approver, int refusedReason, boolean isAdd);

    /**
     * Declared ahead of 43095 and 43096; declaration order has no effect on the id each method
     * carries.
     */
    @MessageHandler(message = 43097)
    public abstract void onImJoinAppFolderRequest(int pContext, int subUid, long subsidGroupId, String adminUid);

    @MessageHandler(message = 43095)
    public abstract void onImRejectPullJoinAppGrpOrFldRes(int pContext, int subUid, long subsidGroupId, int ownerSubUid, long uid);

    @MessageHandler(message = 43096)
    public abstract void onImRejectPullJoinAppGrpOrFldBroc(int pContext, int subUid, int appGroupType, long subsidGroupId, long uid, String adminNick, Collection<Long> requestUids);

    @MessageHandler(message = 43098)
    public abstract void onImDismissAppFld(int pContext, int subUid, int appGroupType, long subsidGroupId, String adminNick);
}
