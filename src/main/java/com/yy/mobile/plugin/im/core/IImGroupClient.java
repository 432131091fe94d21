/*
 * Listener contract for groups and folders: replies to list, info and alias lookups and to
 * receive-mode changes, plus notices of dismissals, bans, invitations, kicks, quits and joins.
 * Folders arrive as ImGroupInfo lists, just as groups do.
 */
package com.yy.mobile.plugin.im.core;

import com.garvato.core.CoreError;
import com.garvato.core.ICoreClient;

import java.util.List;

/**
 * 群组相关回调，由ImGroupCoreImpl通知
 */
public interface IImGroupClient extends ICoreClient {

    void onRequestGroupList(List<ImGroupInfo> groupList, CoreError error);

    void onRequestBaseGroupInfo(List<ImGroupInfo> groupList, CoreError error);

    void onRequestDetailGroupInfo(List<ImGroupInfo> groupList, CoreError error);

    void onRequestBaseFolderInfo(List<ImGroupInfo> folderList, CoreError error);

    void onRequestDetailFolderInfo(List<ImGroupInfo> folderList, CoreError error);

    void onRequestGroupByGroupAliasId(ImGroupInfo groupInfo, CoreError error);

    /**
     * Reports the group, folder and mode the change was for, with its CoreError.
     */
    void onSetGroupMessageReceiveMode(long groupId, long folderId, ImGroupInfo.GroupMsgRcvMode mode, CoreError error);

    void onDismissGroupOrFolderNotify(long groupId, long folderId, long reqUid, String name, String msg, CoreError error);

    void onGroupOrFolderBanMeNotify(long groupId, long folderId, long uid);

    void onGroupOrFolderUnbanMeNotify(long groupId, long folderId, long uid);

    void onAcceptInvitationNotify(long groupId, long folderId, long inviterId, boolean fromDefaultFolder, CoreError error);

    void onAcceptJoinGroupInvitationFromChannelNotify(long groupId, long reqUid, long targetUid, CoreError error);

    /**
     * Unlike the notices around it, this one has no CoreError; it carries a reason, a request type
     * and a one-byte state.
     */
    void onRejectUserJoinGrpOrFld(int rejectReason, int requestType, long uid, long orgId, String nickName, byte state);

    void onKickGrpOrFldMemberNotify(long groupId, long folderId, String name, long reqUid, CoreError error);

    void onQuitGroupOrFolderNotify(long groupId, long folderId, CoreError error);

    void onJoinGroupOrFolderNotify(long groupId, long folderId, CoreError error);

    void onJoinGroupWithVerifyNotify(long groupId, CoreError error);
}
