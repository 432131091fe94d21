/*
 * Keeps the logged-in user's list of IM groups and folders in step across three places: the shared
 * FriendStore state, a local database reached through groupDbCore, and the server reached through
 * GroupMessageSender. Requests go out through GroupMessageSender, and replies arrive as calls on
 * messageHandler. Those methods turn packets into ImGroupInfo objects, write them to the store
 * and, for groups already in the list, to the database, and then notify IImGroupClient listeners.
 * Login and database-ready events decide whether the list is reloaded from the database, from the
 * server or both, and they clear the cached groups when the account changes. loginUid is the state
 * that several membership notifications are checked against, and a per-group preference flag keeps
 * a locally forbidden receive mode across reloads.
 */
package com.yy.mobile.plugin.im.core;

import android.os.Looper;
import android.support.v4.util.ArrayMap;

import com.im.module.UidConverter;
import com.im.outlet.ImModuleManager;
import com.im.outlet.group.GroupMemberRoles;
import com.im.outlet.group.GroupMessageSender;
import com.im.protocol.ImGroupPackets.IntIntMapPacket;
import com.im.protocol.ImGroupPackets.NamedIntPacket;
import com.im.protocol.ImGroupPackets.SequencedTextPacket;
import com.im.protocol.ImGroupPackets.TopicPacket;
import com.im.protocol.ImGroupPackets.VersionInfoPacket;
import com.yy.mobile.EventCenter;
import com.yy.mobile.YYHandler;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.action.ClearGroupCacheAction;
import com.yy.mobile.plugin.im.core.action.DeleteGroupAction;
import com.yy.mobile.plugin.im.core.action.GroupChangedAction;
import com.yy.mobile.plugin.im.core.action.ReplaceGroupInfoAction;
import com.yy.mobile.plugin.im.core.convert.ImGroupInfoConverter;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;
import com.yy.mobile.plugin.im.core.friend.model.GroupProfile;
import com.yy.mobile.plugin.im.core.event.GroupMsgRcvModeEvent;
import com.yy.mobile.plugin.im.core.event.UnreadCountEvent;
import com.yy.mobile.plugin.im.core.sdkwrapper.AuthModeConverter;
import com.yy.mobile.util.T9SearchEngine;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefHelper;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.db.DbManager;

import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Registers itself with ICoreManagerBase in the constructor. The public methods form the request
 * side, and messageHandler forms the reply side that updates the store, the database and clients.
 */
public class ImGroupCoreImpl extends AbstractBaseCore implements IImGroupCore {
    private static final String TAG = "ImGroupCoreImpl";
    /**
     * Created with the main looper and attached to ImModuleManager by the constructor. Each method
     * is tagged with the what code it answers, and most of them treat a result code of 200 as
     * success.
     */
    private YYHandler messageHandler = new YYHandler(Looper.getMainLooper()) {

        // An UnreadCountEvent is posted only when the third argument is 200. getGroupMemberSum
        // waits for that event, matches its first value against the requested group id and returns
        // its second value.
        @MessageHandler(what = 43100)
        public void onImGetGroupMemberSumRes(int i, int j, int k) {
            if (k == 200) {
                EventCenter.getInstance().post(new UnreadCountEvent(i, j));
            }
        }

        // Rebuilds the whole local list from one server reply. It collects one ImGroupInfo per
        // inner entry, requests folder details for each group and group details for all groups,
        // replaces the store contents, and hands the collected ids to the database batch call.
        @MessageHandler(what = 43004)
        public void onGetGroupListRes(Map<Integer, IntIntMapPacket> groupListToRcvMode) {
            Logger.info(TAG, "onGetGroupListRes groupListToRcvMode.size = " + CollectionUtils.size(groupListToRcvMode));
            // A null map is reported to clients as error 1003. An empty map still runs the whole
            // path below, and at the replace step it empties the stored list.
            if (groupListToRcvMode != null) {
                List<ImGroupInfo> groupList = new ArrayList<>();
                List<Long> groupIds = new ArrayList<>();
                List<Long> folderAndGroupIds = new ArrayList<>();
                // infoMap is keyed by folder id, so a repeated folder id within one reply keeps
                // only the last info written for it.
                Map<Long, ImGroupInfo> infoMap = new HashMap<>();

                // info is reassigned to a distinct object on every inner pass before it is stored,
                // so no two map entries share one instance.
                ImGroupInfo info;
                for (Map.Entry<Integer, IntIntMapPacket> entry : groupListToRcvMode.entrySet()) {
                    List<Long> folderIds = new ArrayList<>();

                    // Each inner key is a folder id and each value is the server's receive mode
                    // for it. A folder already in the store is converted from its profile, so its
                    // names and other fields survive the replace below. An unknown one gets a bare
                    // info with only the ids and mode until detail replies fill it.
                    for (Map.Entry<Integer, Integer> folderToMsgRcvModeEntry : entry.getValue().intMap.entrySet()) {
                        GroupProfile profile = getGroupStore().findFriendByUid(folderToMsgRcvModeEntry.getKey());
                        if (profile != null) {
                            info = ImGroupInfoConverter.toImGroupInfo(profile);
                            infoMap.put(info.folderId, info);
                        } else {
                            info = new ImGroupInfo();
                            info.folderId = folderToMsgRcvModeEntry.getKey();
                            infoMap.put(info.folderId, info);
                        }
                        info.groupId = entry.getKey();
                        // The local forbidden flag wins over the server's mode. setGroupMsgRcvMode
                        // never sends the forbidden mode to the server, so only the preference
                        // remembers it.
                        if (isMsgForbidden(info.groupId, info.folderId)) {
                            info.msgRcvMode = ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Forbidden;
                        } else {
                            info.msgRcvMode = ImGroupInfo.GroupMsgRcvMode
                                    .getMode(folderToMsgRcvModeEntry.getValue());
                        }
                        // Only entries whose isFolder is true are collected for a folder detail
                        // request. Group details are requested below in one batch.
                        if (info.isFolder()) {
                            folderIds.add(Long.valueOf(info.folderId));
                        }
                        groupList.add(info);
                    }
                    // requestDetailFolderInfo is called once per group, and it sends nothing when
                    // that group has no folder entries.
                    groupIds.add(Long.valueOf(entry.getKey()));
                    requestDetailFolderInfo(entry.getKey(), folderIds);
                    folderAndGroupIds.addAll(folderIds);
                }
                // Example: when the server returns no groups, the size is 0 and the store is
                // replaced with an empty map, so every cached group is dropped. When it returns
                // groups but none has inner entries, infoMap is empty while the size is above 0,
                // and the store is left unchanged.
                if (CollectionUtils.size(groupListToRcvMode) == 0 || !infoMap.isEmpty()) {
                    GroupInfoDao.updateGroupInfo(ImGroupInfoConverter.toGroupDataMap(infoMap));
                }
                // All group ids from this reply go out in a single detail request, each narrowed
                // through toIntIds.
                requestDetailGroupInfo(groupIds);
                // folderAndGroupIds now holds every id flagged as a folder plus every group id in
                // this reply. deleteGroupOrFolderList copies it and passes it to
                // batchDeleteGroups.
                folderAndGroupIds.addAll(groupIds);
                deleteGroupOrFolderList(folderAndGroupIds);
                GroupMessageSender.sendEmptyMessageO();
                Logger.info(TAG, "onGetGroupListRes groupList.size = " + CollectionUtils.size(groupList));
            } else {
                notifyClients(IImGroupClient.class, "onRequestGroupList", null, new CoreError(CoreError.Domain.Im,
                        1003, "group list is null"));
            }
        }

        // The map key is not used, because each packet carries its own group id in seq. A folder
        // id of 0 makes getOrCreateGroupInfo address the group's own row, and text and count
        // become the name and logo index.
        @MessageHandler(what = 43006)
        public void onGetGroupSimplePropertyRes(Map<Integer, SequencedTextPacket> groupProps) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onGetGroupSimplePropertyRes groupProps.size: %s ", CollectionUtils.size(groupProps));
            }
            if (groupProps != null) {
                List<ImGroupInfo> groupList = new ArrayList<>();
                List<ImGroupInfo> groupExistList = new ArrayList<>();
                for (Map.Entry<Integer, SequencedTextPacket> entry : groupProps.entrySet()) {
                    SequencedTextPacket config = entry.getValue();
                    ImGroupInfo info = getOrCreateGroupInfo(config.seq, 0);
                    info.groupName = config.text;
                    info.logoIndex = config.count;
                    groupList.add(info);
                    // This pushes every entry to the store before the existence check, whether or
                    // not the group was already listed. The detailed handler below only saves
                    // listed groups.
                    GroupInfoDao.saveGroupInfo(info);
                    // Only groups already in the list are written to the database, but clients
                    // still receive every entry in groupList.
                    if (isGroupExist(info.groupId, info.folderId)) {
                        groupExistList.add(info);
                    }
                }
                // The database write reports nothing back: success is ignored and a failure is
                // only logged. The client notification below does not depend on its outcome.
                groupDbCore.batchSaveGroups(groupExistList).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        logUpdateGroupInfoError(throwable);
                    }

                    public void logUpdateGroupInfoError(@NonNull Throwable throwable) {
                        Logger.error(TAG, "updateGroupInfoList failed.", throwable);
                    }
                });
                notifyClients(IImGroupClient.class, "onRequestBaseGroupInfo", groupList, null);
                Logger.info(TAG, "onGetGroupSimplePropertyRes size = " + CollectionUtils.size(groupList));
            }
        }

        // TopicPacket fields map onto the info as follows. sid is the group id, subTitle the name,
        // dataLen the logo index, title the logo URL and cid the alias id. startTime goes through
        // AuthModeConverter and endTime through GroupTopicMode.getMode.
        @MessageHandler(what = 43001)
        public void onGetGroupPropertyRes(Map<Integer, TopicPacket> groupProps) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onGetGroupPropertyRes size: %d ", CollectionUtils.size(groupProps));
            }
            if (groupProps != null) {
                List<ImGroupInfo> groupList = new ArrayList<>();
                List<ImGroupInfo> groupExistList = new ArrayList<>();
                for (Map.Entry<Integer, TopicPacket> entry : groupProps.entrySet()) {
                    TopicPacket config = entry.getValue();
                    ImGroupInfo info = getOrCreateGroupInfo(config.sid, 0);
                    info.groupName = config.subTitle;
                    info.logoIndex = config.dataLen;
                    info.logoUrl = config.title;
                    info.aliasId = config.cid;
                    info.allowAdHocChat = config.isLocked;
                    info.authMode = AuthModeConverter.convert(config.startTime);
                    info.category = config.level;
                    info.subCategory = config.score;
                    info.createTime = config.dataType;
                    info.groupBulletin = config.content;
                    info.groupDesc = config.summary;
                    info.isPrivate = config.isTop;
                    info.topicMod = ImGroupInfo.GroupTopicMode.getMode(config.endTime);
                    groupList.add(info);
                    // Both the store and the database are written only for groups already listed.
                    // Details for an unknown group reach clients, but they are not kept anywhere.
                    if(isGroupExist(info.groupId, info.folderId)) {
                        GroupInfoDao.saveGroupInfo(info);
                        groupExistList.add(info);
                    }
                }
                groupDbCore.batchSaveGroups(groupExistList).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        logUpdateGroupInfoError(throwable);
                    }

                    public void logUpdateGroupInfoError(@NonNull Throwable throwable) {
                        Logger.error(TAG, "updateGroupInfoList failed.", throwable);
                    }
                });
                notifyClients(IImGroupClient.class, "onRequestDetailGroupInfo", groupList, null);
                Logger.info(TAG, "onGetGroupPropertyRes size = " + CollectionUtils.size(groupList));
            }
        }

        // On 200 the info starts from the stored entry when the group is known, or else from a new
        // one holding only the ids. It is then overwritten with the alias, auth mode and name from
        // the reply. It is not saved, only handed to clients.
        @MessageHandler(what = 43008)
        public void onGetGroupByAliasIdRes(int resCode, int gid, int groupAliasId, long uid, int authMode,
                                           String groupName) {
            Logger.info(TAG, "onGetGroupByAliasIdRes resCode=" + resCode + ",authMode=" + authMode);
            if (resCode == 200) {
                ImGroupInfo info = getOrCreateGroupInfo(gid, 0);
                info.aliasId = groupAliasId;
                info.authMode = AuthModeConverter.convert(authMode);
                info.groupName = groupName;
                notifyClients(IImGroupClient.class, "onRequestGroupByGroupAliasId", info, null);
            } else {
                notifyClients(IImGroupClient.class, "onRequestGroupByGroupAliasId", null,
                        new CoreError(CoreError.Domain.Im, resCode));
            }
        }

        // i is the group id and each packet's version is a folder id, so all entries in one reply
        // belong to one group. A reply with no entries writes nothing and notifies nobody.
        @MessageHandler(what = 43007)
        public void onGetFolderSimplePropertyRes(int i, Map<Integer, NamedIntPacket> infoMap) {
            Logger.info(TAG, "onGetFolderSimplePropertyRes gid = " + i);
            if (CollectionUtils.size(infoMap) > 0) {
                List<ImGroupInfo> groupInfoList = new ArrayList<>();
                List<ImGroupInfo> existGroupList = new ArrayList<>();
                for (Map.Entry<Integer, NamedIntPacket> entry : infoMap.entrySet()) {
                    NamedIntPacket config = entry.getValue();
                    ImGroupInfo info = getOrCreateGroupInfo(i, config.version);
                    info.folderName = config.name;
                    info.authMode = AuthModeConverter.convert(config.flag);
                    groupInfoList.add(info);
                    // aliasId is taken from the group's own profile through getGroupAliasId, which
                    // yields 0 when the group is not listed.
                    info.aliasId = getGroupAliasId(i);
                    // As in onGetGroupSimplePropertyRes, the store is written for every entry,
                    // while the database only gets the listed ones.
                    GroupInfoDao.saveGroupInfo(info);
                    if(isGroupExist(info.groupId, info.folderId)) {
                        existGroupList.add(info);
                    }
                }
                groupDbCore.batchSaveGroups(existGroupList).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        logUpdateGroupInfoError(throwable);
                    }

                    public void logUpdateGroupInfoError(@NonNull Throwable throwable) {
                        Logger.error(TAG, "updateGroupInfoList failed.", throwable);
                    }
                });
                notifyClients(IImGroupClient.class, "onRequestBaseFolderInfo", groupInfoList, null);
                Logger.info(TAG, "onGetFolderSimplePropertyRes size = " + CollectionUtils.size(groupInfoList));
            }
        }

        // Same shape as onGetFolderSimplePropertyRes but with the detailed packet. major is the
        // folder id, minor the creation time, key the description, token the bulletin and flag the
        // topic mode.
        @MessageHandler(what = 43005)
        public void onGetFolderPropertyRes(int i, Map<Integer, VersionInfoPacket> infoMap) {
            if(CollectionUtils.size(infoMap) > 0) {
                List<ImGroupInfo> groupInfoList = new ArrayList<>();
                List<ImGroupInfo> groupExistList = new ArrayList<>();
                for (Map.Entry<Integer, VersionInfoPacket> entry : infoMap.entrySet()) {
                    VersionInfoPacket config = entry.getValue();
                    ImGroupInfo info = getOrCreateGroupInfo(i, config.major);
                    info.folderName = config.name;
                    info.authMode = AuthModeConverter.convert(config.kind);
                    info.createTime = config.minor;
                    info.groupDesc = config.key;
                    info.groupBulletin = config.token;
                    info.topicMod = ImGroupInfo.GroupTopicMode.getMode(config.flag);
                    info.aliasId = getGroupAliasId(i);
                    groupInfoList.add(info);
                    // Here the store and the database are both updated only for folders already in
                    // the list, while clients receive every entry.
                    if(isGroupExist(info.groupId, info.folderId)) {
                        GroupInfoDao.saveGroupInfo(info);
                        groupExistList.add(info);
                    }
                }
                groupDbCore.batchSaveGroups(groupExistList).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        logUpdateGroupInfoError(throwable);
                    }

                    public void logUpdateGroupInfoError(@NonNull Throwable throwable) {
                        Logger.error(TAG, "updateGroupInfoList failed.", throwable);
                    }
                });
                notifyClients(IImGroupClient.class, "onRequestDetailFolderInfo", groupInfoList, null);
                Logger.info(TAG, "onGetGroupPropertyRes size = " + CollectionUtils.size(groupInfoList));
            }
        }

        // Result of a receive-mode change for one group or folder. Clients learn the new mode from
        // the database update on success, or the requested mode with an error otherwise.
        @MessageHandler(what = 43003)
        public void onSetGrpMsgRcvModeRes(int resCode, int groupId, int folderId, int msgRcvMode) {
            Logger.info(TAG,
                    "onSetGrpMsgRcvModeRes resCode: %d, gid: %d, fid: %d, recvMode: %d", resCode, groupId,
                    folderId, msgRcvMode);
            // On 200 the mode is stored and the local forbidden flag for this pair is cleared, so
            // a later list reload or database load no longer forces the forbidden mode over the
            // server's value.
            if (resCode == 200) {
                ImGroupInfo.GroupMsgRcvMode mode = ImGroupInfo.GroupMsgRcvMode.getMode(msgRcvMode);
                ImGroupInfo info = getOrCreateGroupInfo(groupId, folderId);
                info.msgRcvMode = mode;
                GroupInfoDao.saveGroupInfo(info);
                setMsgForbidden(groupId, folderId, false);
                // Clients are notified only from the event that the database update emits. If that
                // update fails, the error is logged and no client hears about the change.
                groupDbCore.updateGroupMsgRcvMode(groupId, mode, folderId)
                        .subscribe(new Consumer<GroupMsgRcvModeEvent>() {
                                       @Override
                                       public void accept(@NonNull GroupMsgRcvModeEvent groupMsgRcvModeEvent) throws Exception {
                                           onGroupMsgRcvModeChanged(groupMsgRcvModeEvent);
                                       }

                                       public void onGroupMsgRcvModeChanged(@NonNull GroupMsgRcvModeEvent event) {
                                           notifyClients(IImGroupClient.class, "onSetGroupMessageReceiveMode",
                                                   event.getGroupId(), event.getSeqId(), event.getMsgRcvMode(), null);
                                       }
                                   }, new Consumer<Throwable>() {
                                    @Override
                                    public void accept(@NonNull Throwable throwable) throws Exception {
                                        logUpdateMsgRcvModeError(throwable);
                                    }

                                    public void logUpdateMsgRcvModeError(@NonNull Throwable throwable) {
                                        Logger.error(TAG, "updateGroupMsgRevMode failed.", throwable);
                                    }
                                }
                        );
            } else {
                // On failure clients receive the mode that was asked for, together with the result
                // code as the error.
                notifyClients(IImGroupClient.class, "onSetGroupMessageReceiveMode", groupId, folderId, ImGroupInfo
                                .GroupMsgRcvMode.getMode(msgRcvMode),
                        new CoreError(CoreError.Domain.Im, resCode));
            }
        }

        // Folder dismissal. On 200 the folder leaves the store (when listed) and the database, and
        // a status update is sent. Clients are notified either way, with an error attached when
        // the code is not 200.
        @MessageHandler(what = 43012)
        public void onDismissFld(int resCode, int groupId, int folderId, long reqUid, String fldName) { // 文件夹解散
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "zs ---groupProps.size()=%s ", groupId);
            }
            Logger.info(TAG, "onDismissFld resCode = " + resCode + ", " + "gid = " + groupId + ", fid = " + folderId
                    + ", reqUid = " + reqUid + ", fldName = " + fldName);
            // deleteGroupOrFolder also sends a status update with flag 1 even if the folder was
            // never listed.
            if (resCode == 200) { //文件夹解散
                // delete group
                deleteGroupOrFolder(groupId, folderId);
                notifyClients(IImGroupClient.class, "onDismissGroupOrFolderNotify", groupId, folderId, reqUid,
                        fldName, null, null);
            } else {
                notifyClients(IImGroupClient.class, "onDismissGroupOrFolderNotify", groupId, folderId, reqUid,
                        fldName, null, new CoreError(CoreError.Domain.Im, resCode));
            }

        }

        // A whole group is addressed by passing its id as both group and folder id, the same
        // convention getOrCreateGroupInfo uses for folder 0.
        @MessageHandler(what = 43010)
        public void onDismissGrp(int resCode, int groupId, long reqUid, String grpName, String megStr) { // 群解散
            Logger.info(TAG, "onDismissGrp resCode = " + resCode + ", gid = " + groupId + ", reqUid = " + reqUid
                    + ", grpName = " + grpName + ", reason = " + megStr);
            if (resCode == 200) {
                // delete group
                deleteGroupOrFolder(groupId, groupId);
                notifyClients(IImGroupClient.class, "onDismissGroupOrFolderNotify", groupId, groupId, reqUid,
                        grpName, megStr, null);
            } else {
                notifyClients(IImGroupClient.class, "onDismissGroupOrFolderNotify", groupId, groupId, reqUid,
                        grpName, megStr, new CoreError(CoreError.Domain.Im, resCode));
            }
        }

        @MessageHandler(what = 43018)
        public void onAddGrpListRes(int resCode) {
            Logger.info(TAG, "onAddGrpListRes");
        }

        // Ignored for pairs that are not listed. Otherwise isBanMe is set in the store and the
        // database, and database errors are dropped by the empty error consumer.
        @MessageHandler(what = 43015)
        public void onGrpFldBanMe(long uid, int groupId, int folderId, int disableCode, String banMeReason) { // 禁了某个人
            Logger.info(TAG, "onGrpFldBanMe reqUid = " + uid + ", gid = " + groupId + ", fid = " + folderId
                    + ", banReason = " + disableCode + ", custReason = " + banMeReason);
            if (isGroupExist(groupId, folderId)) {
                ImGroupInfo info = getOrCreateGroupInfo(groupId, folderId);
                info.isBanMe = true;
                GroupInfoDao.saveGroupInfo(info);
                groupDbCore.saveGroup(info).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                notifyClients(IImGroupClient.class, "onGroupOrFolderBanMeNotify", groupId, folderId, uid);
            }
        }

        // Mirror of onGrpFldBanMe: it clears isBanMe through the same store and database path,
        // again only for listed pairs.
        @MessageHandler(what = 43016)
        public void onGrpFldUnbanMe(long uid, int groupId, int folderId) {// 取消禁某个人
            Logger.info(TAG,
                    "onGrpFldUnbanMe reqUid = " + uid + ", gid = " + groupId + ", fid = " + folderId);
            if (isGroupExist(groupId, folderId)) {
                ImGroupInfo info = getOrCreateGroupInfo(groupId, folderId);
                info.isBanMe = false;
                GroupInfoDao.saveGroupInfo(info);
                groupDbCore.saveGroup(info).subscribe(Functions.emptyConsumer(), Functions.emptyConsumer());
                notifyClients(IImGroupClient.class, "onGroupOrFolderUnbanMeNotify", groupId, folderId, uid);
            }
        }

        // Only logged. Nothing is stored and no client is notified for this code.
        @MessageHandler(what = 43026) //邀请用户加群消息
        public void onInviteUserToGroupOrFolder(int groupId, int folderId, long inviteeId, long inviterId, int
                groupCheckSum, String invitationMsg,
                                                String reasonMsg, int isPrivate) {
            Logger.info(TAG, "onInviteUserToGroupOrFolder gid = " + groupId + ", fid = "
                    + folderId + ", inviteeId = " + inviteeId + ", inviterId = "
                    + inviterId + ", checkSum = " + groupCheckSum + ", invitationMsg = " + invitationMsg
                    + ", extMsg = " + reasonMsg + ", type = " + isPrivate);
        }

        // Acts only when the invitee is the logged-in user. Other users' acceptances are logged
        // and dropped.
        @MessageHandler(what = 43027)
        public void onAcceptedInvitationToGroupOrFolderNotify(int resCode, int groupId, int folderId,
                                                              long inviteeId, long inviterId, int type, boolean
                                                                      fromDefaultFolder) {

            // 被邀请方同意邀请
            Logger.info(TAG, "onAcceptedInvitationToGroupOrFolderNotify resCode = " +
                    resCode + ", gid = " + groupId + ", fid = " + folderId
                    + ", inviteeId = " + inviteeId + ", inviterId = "
                    + inviterId + ", type = " + type + ", fromDefaultFolder = " + fromDefaultFolder);
            // After logout loginUid is 0, so no real invitee id matches and nothing is added.
            if (inviteeId == loginUid) { // 自己同意邀请
                if (resCode == 200) { // 同意进群成功
                    // add group
                    addGroupOrFolder(groupId, folderId);
                    notifyClients(IImGroupClient.class, "onAcceptInvitationNotify", groupId, folderId, inviterId,
                            fromDefaultFolder, null);
                } else {
                    notifyClients(IImGroupClient.class, "onAcceptInvitationNotify", groupId, folderId, inviterId,
                            fromDefaultFolder, new CoreError(CoreError.Domain.Im, resCode));
                }
            }
        }

        // The invitation came through a channel, so the group is added with its own id as folder
        // id. reqUid is logged as the channel id and handed to clients in that position.
        @MessageHandler(what = 43033)
        public void onAcceptedInvitationToGroupFromChannelNotify(int resCode, int groupId, long reqUid, long
                targetUid) {
            Logger.info(TAG, "onAcceptedInvitationToGroupOrFolderNotify" +
                    " resCode = " + resCode
                    + ", groupId = " + groupId
                    + ", channelId = " + reqUid
                    + ", inviteeId = " + targetUid);

            if (targetUid == loginUid) { // 自己同意邀请
                if (resCode == 200) { // 同意进群成功
                    // add group
                    addGroupOrFolder(groupId, groupId);
                    notifyClients(IImGroupClient.class, "onAcceptJoinGroupInvitationFromChannelNotify",
                            groupId, reqUid, targetUid, null);
                } else {
                    notifyClients(IImGroupClient.class, "onAcceptJoinGroupInvitationFromChannelNotify", groupId
                            , reqUid, targetUid, new CoreError(CoreError.Domain.Im, resCode));
                }
            }

        }

        // Passed straight to clients without changing the store or the database.
        @MessageHandler(what = 43011)
        public void onRejectUserJoinGrpOrFld(int groupId, int folderId, long inviteeId, long inviterId,
                                             String reasonMsg, byte isPrivate) {
            Logger.info(TAG, "onRejectUserJoinGrpOrFld gid = " + groupId + ", fid = "
                    + folderId + ", requesterUid = " + inviteeId + ", responserUid = "
                    + inviterId + ", reason = " + reasonMsg + ", rejectType = " + isPrivate);
            notifyClients(IImGroupClient.class, "onRejectUserJoinGrpOrFld", groupId, folderId, inviteeId,
                    inviterId, reasonMsg, isPrivate);
        }

        // Nothing happens unless the pair is listed and the logged-in uid is among kickedUids. On
        // 200, getGroupMemberType picks the scope. 0 removes every stored profile with this group
        // id, folders included, and notifies once per profile. 1 removes just this pair. Any other
        // value changes nothing and notifies nobody.
        @MessageHandler(what = 43048)
        public void onKickUserOutOfGrpOrFldRes(int resCode, int gid, int fid, long reqUid, String fldName,
                                               boolean isPrivate, ArrayList<Long> kickedUids,
                                               ArrayList<Long> indepentUids,
                                               Map<Long, Integer> noKickUidsToResCode) {
            Logger.info(TAG, "onKickUserOutOfGrpOrFldRes resCode = " + resCode + ", gid = " + gid + ", fid = " + fid +
                    ", reqUid = "
                    + reqUid + ", fldName = " + fldName + ", kickedUids = " + CollectionUtils.size(kickedUids)
                    + ", indepentUids = " + CollectionUtils.size(indepentUids) + ", isPrivate=" + isPrivate);
            if (isGroupExist(gid, fid)) {
                if (!kickedUids.contains(loginUid)) {
                    return;
                }
                if (resCode == 200) { // 踢人成功
                    // Example: group 7 is stored as (7,7) and (7,12) and the role comparison
                    // yields 0. Both pairs are deleted and two notifications go out, each carrying
                    // its own folder id.
                    if (getGroupMemberType(gid, fid) == 0) {
                        List<GroupProfile> profileList = getGroupStore().getFriends();
                        for (GroupProfile profile : profileList) {
                            if (gid == profile.getGroupId()) {
                                deleteGroupOrFolder(profile.getGroupId(), profile.getSubGroupId());
                                notifyClients(IImGroupClient.class, "onKickGrpOrFldMemberNotify", profile.getGroupId(),
                                        profile.getSubGroupId(), fldName, reqUid,
                                        null);
                                Logger.info(TAG, "notify onKickUserOutOfGrpOrFldRes groupId = " + profile
                                        .getGroupId() + ", folderId = " + profile.getSubGroupId());
                            }
                        }
                    } else if (getGroupMemberType(gid, fid) == 1) {
                        // delete group
                        deleteGroupOrFolder(gid, fid);
                        notifyClients(IImGroupClient.class, "onKickGrpOrFldMemberNotify", gid, fid, fldName,
                                reqUid, null);
                        Logger.info(TAG, "notify onKickUserOutOfGrpOrFldRes groupId = " + gid
                                + ", folderId = " + fid);
                    }
                } else {
                    notifyClients(IImGroupClient.class, "onKickGrpOrFldMemberNotify", gid, fid, fldName, reqUid,
                            new CoreError(CoreError.Domain.Im, resCode));
                }
            }
        }

        // Same removal logic as onKickUserOutOfGrpOrFldRes under a different what code and log
        // text. Keep the two in step when changing the scope rules.
        @MessageHandler(what = 43009)
        public void onKickGrpOrFldMemberNotify(int resCode, int gid, int fid, long reqUid, String fldName,
                                               boolean isPrivate, ArrayList<Long> kickedUids,
                                               ArrayList<Long> indepentUids,
                                               Map<Long, Integer> noKickUidsToResCode) {
            Logger.info(TAG, "onKickGrpOrFldMemberNotify resCode = " + resCode + ", gid = " + gid + ", fid = " + fid +
                    ", reqUid = "
                    + reqUid + ", fldName = " + fldName + ", kickedUids = " + CollectionUtils.size(kickedUids)
                    + ", indepentUids = " + CollectionUtils.size(indepentUids) + ", noKick = " + CollectionUtils
                    .size(noKickUidsToResCode));
            if (isGroupExist(gid, fid)) {
                if (!kickedUids.contains(loginUid)) {
                    return;
                }
                if (resCode == 200) { // 踢人成功
                    if (getGroupMemberType(gid, fid) == 0) {
                        List<GroupProfile> profileList = getGroupStore().getFriends();
                        for (GroupProfile profile : profileList) {
                            if (gid == profile.getGroupId()) {
                                deleteGroupOrFolder(profile.getGroupId(), profile.getSubGroupId());
                                notifyClients(IImGroupClient.class, "onKickGrpOrFldMemberNotify", profile.getGroupId(),
                                        profile.getSubGroupId(), fldName, reqUid,
                                        null);
                                Logger.info(TAG, "notify onKickGrpOrFldMemberNotify groupId = " + profile
                                        .getGroupId() + ", folderId = " + profile.getSubGroupId());
                            }
                        }
                    } else if (getGroupMemberType(gid, fid) == 1) {
                        // delete group
                        deleteGroupOrFolder(gid, fid);
                        notifyClients(IImGroupClient.class, "onKickGrpOrFldMemberNotify", gid, fid, fldName,
                                reqUid, null);
                        Logger.info(TAG, "notify onKickGrpOrFldMemberNotify groupId = " + gid
                                + ", folderId = " + fid);
                    }
                } else {
                    notifyClients(IImGroupClient.class, "onKickGrpOrFldMemberNotify", gid, fid, fldName, reqUid,
                            new CoreError(CoreError.Domain.Im, resCode));
                }
            }
        }

        // Acts only when the logged-in user is the one who left (inviterId here) and the pair is
        // listed. The scope is chosen as in the kick handlers: 0 for every profile of the group, 1
        // for just this pair.
        @MessageHandler(what = 43013)
        public void onQuitGroupOrFolderNotify(int resCode, int groupId, int folderId, long inviterId, boolean
                becomeIndependent) {
            //自己退出群或文件夹
            Logger.info(TAG, "onQuitGroupOrFolderNotify resCode = " + resCode
                    + ", gid = " + groupId + ", fid = " + folderId + ", reqUid = " + inviterId + ", becomeIndepent = "
                    + becomeIndependent);
            if (inviterId == loginUid && isGroupExist(groupId, folderId)) { // 是自己退出, remove group
                if (resCode == 200) { // 退出群成功
                    if (getGroupMemberType(groupId, folderId) == 0) {
                        List<GroupProfile> profileList = getGroupStore().getFriends();
                        for (GroupProfile profile : profileList) {
                            if (groupId == profile.getGroupId()) {
                                deleteGroupOrFolder(profile.getGroupId(), profile.getSubGroupId());
                                notifyClients(IImGroupClient.class, "onQuitGroupOrFolderNotify", profile.getGroupId(),
                                        profile.getSubGroupId(), null);
                                Logger.info(TAG, "notify onQuitGroupOrFolderNotify groupId = " + profile
                                        .getGroupId() + ", folderId = " + profile.getSubGroupId());
                            }
                        }
                    } else if (getGroupMemberType(groupId, folderId) == 1) {
                        deleteGroupOrFolder(groupId, folderId);
                        notifyClients(IImGroupClient.class, "onQuitGroupOrFolderNotify", groupId, folderId,
                                null);
                        Logger.info(TAG, "notify onQuitGroupOrFolderNotify groupId = " + groupId
                                + ", folderId = " + folderId);
                    }
                } else {
                    notifyClients(IImGroupClient.class, "onQuitGroupOrFolderNotify", groupId, folderId,
                            new CoreError(CoreError.Domain.Im, resCode));
                }
            }
        }

        // Acts only for the logged-in user. The numbered debug lines only mark which branch ran.
        @MessageHandler(what = 43002)
        public void onJoinGroupOrFolderRes(int resCode, long userId, int groupId, int folderId, long inviterId,
                                           byte joinType) {
            Logger.info(TAG, "onJoinGroupOrFolderRes resCode = " + resCode + ", userId = " + userId + ", groupId = " +
                    groupId + ", folderId = " + folderId + ", adminUid = " + inviterId + ", addType = " + joinType);
            if (userId == loginUid) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(TAG, "onJoinGroupOrFolderRes=1111111111111111111111");
                }
                // Folder 0 is turned into the group id before the existence check, so a join of
                // group 5 with folder 0 checks (5,5), matching how groups are stored.
                if (folderId == 0) {
                    folderId = groupId;
                }
                // A pair that is already listed produces no notification at all, whether the code
                // is 200 or not.
                if (!isGroupExist(groupId, folderId)) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "onJoinGroupOrFolderRes=2222222222222222222");
                    }
                    if (resCode == 200) {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug(TAG, "onJoinGroupOrFolderRes=3333333333333333333");
                        }
                        // add group
                        addGroupOrFolder(groupId, folderId);
                        notifyClients(IImGroupClient.class, "onJoinGroupOrFolderNotify", groupId, folderId,
                                null);
                        Logger.info(TAG, "notify onJoinGroupOrFolderRes groupId = " + groupId
                                + ", folderId = " + folderId);
                    } else {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug(TAG, "onJoinGroupOrFolderRes=444444444444444444444444");
                        }
                        notifyClients(IImGroupClient.class, "onJoinGroupOrFolderNotify", groupId, folderId,
                                new CoreError(CoreError.Domain.Im, resCode));
                    }
                }
            }
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "onJoinGroupOrFolderRes=55555555555555555555555");
            }
        }

        // On 200 it puts a bare group row, with the group id as folder id, into the store and asks
        // for its details. Unlike addGroupOrFolder, this path sends no status update and writes
        // nothing to the database.
        @MessageHandler(what = 43014)
        public void onJoinGroupWithVerifyNotifyRes(int resCode, int groupId, int aliadId, long time, long
                adminUid, String aliadGroupName) {
            Logger.info(TAG, "onJoinGroupWithVerifyNotifyRes resCode = " +
                    resCode + ", groupId = " + groupId + ", timeStamp = "
                    + aliadId + ", oldKey = " + time + ", key = " + adminUid
                    + ", pngBin = " + aliadGroupName);
            if (resCode == 200) {

                // A group already listed returns early, so clients get no notification for a
                // repeated success.
                if (isGroupExist(groupId, groupId)) {
                    return;
                }
                ImGroupInfo info = new ImGroupInfo();
                info.groupId = groupId;
                info.folderId = groupId;

                GroupInfoDao.saveGroupInfo(info);

                List<Long> groupIds = new ArrayList<>();
                groupIds.add(Long.valueOf(groupId));
                requestDetailGroupInfo(groupIds);
                notifyClients(IImGroupClient.class, "onJoinGroupWithVerifyNotify", groupId, null);
                Logger.info(TAG, "notify onJoinGroupWithVerifyNotifyRes groupId = " + groupId);
            } else {
                notifyClients(IImGroupClient.class, "onJoinGroupWithVerifyNotify", groupId,
                        new CoreError(CoreError.Domain.Im, resCode));
            }
        }
    };

    /**
     * groupDbCore is fetched before the handler is attached, because the reply methods call it.
     * When already logged in, loginUid is set before the server request so that replies can be
     * matched against it. The database is not read on this path.
     */
    public ImGroupCoreImpl() {
        ICoreManagerBase.register(this);
        groupDbCore = DbManager.getCore(IImDbCore.class);
        DbManager.tryFetchImDbData();

        ImModuleManager.addHandler(messageHandler);
        if (ImLoginCore.getInstance().isImLoggedIn()) {
            loginUid = LoginUtil.getUid();
            requestGroupList(false, true);
        }
    }

    /**
     * Looked up through FriendStore on every call; this class keeps no copy of the group list.
     */
    private static FriendListState getGroupStore() {
        return FriendStore.INSTANCE.getState().getRoleInfo();
    }


    /**
     * When an auto-relogin is pending, onImStateChange has already done the account check and the
     * loginUid update, so they are skipped here. The flag is cleared either way, and no list
     * request is made.
     */
    @CoreEvent(value = IImDbReadyClient.class)
    public void onImLoginDbReady(String dbName) {
        Logger.info(TAG, "onLoginReadyDb dbName = " + dbName);
        if (!autoReloginPending) {
            if (loginUid != LoginUtil.getUid()) {
                FriendStore.INSTANCE.post(new ClearGroupCacheAction());
            }
            loginUid = LoginUtil.getUid();
        }
        autoReloginPending = false;
    }

    /**
     * A change of account clears the cached groups before loginUid moves to the new uid. The list
     * is then loaded from the database only.
     */
    @CoreEvent(value = IImDbReadyClient.class)
    public void onAuthLoginDbReady(String dbName) {
        Logger.info(TAG, "onAuthLoginDbReady dbName = " + dbName);
        if (loginUid != LoginUtil.getUid()) {
            FriendStore.INSTANCE.post(new ClearGroupCacheAction());
        }
        loginUid = LoginUtil.getUid();
        requestGroupList(true, false);
    }

    /**
     * Same steps as onAuthLoginDbReady for a different database-ready event.
     */
    @CoreEvent(value = IImDbReadyClient.class)
    public void onLastAccountDbReady(String dbName) {
        Logger.info(TAG, "onLastAccountDbReady dbName = " + dbName);
        if (loginUid != LoginUtil.getUid()) {
            FriendStore.INSTANCE.post(new ClearGroupCacheAction());
        }
        loginUid = LoginUtil.getUid();
        requestGroupList(true, false);
    }

    @Override
    public void requestGroupList(boolean fromDb, boolean fromServer) {
        Logger.info(TAG, "requestGroupList db = " + fromDb + ", server = " + fromServer);
        if (fromDb) {
            loadGroupListFromDb();
        }
        if (fromServer) {
            requestGroupListFromServer();
        }
    }

    /**
     * Set by onImStateChange on AutoRelogin and cleared by the next onImLoginDbReady.
     */
    private boolean autoReloginPending = false;

    private void requestGroupListFromServer() {
        GroupMessageSender.sendEmptyMessageH();
    }

    /**
     * Database rows reach the store in one of two ways. When the store is empty, every row is
     * taken; otherwise a row is kept only if the store already has a profile for its folder with a
     * non-empty group name and alias. Failures are only logged.
     */
    private void loadGroupListFromDb() {
        groupDbCore.queryAllGroups().subscribe(new Consumer<List<ImGroupInfo>>() {
            @Override
            public void accept(@NonNull List<ImGroupInfo> groupInfoList) throws Exception {
                handleDbGroupList(groupInfoList);
            }

            public void handleDbGroupList(@NonNull List<ImGroupInfo> groupInfoList) {
                List<ImGroupInfo> groupList = new ArrayList<>();
                Map<Long, ImGroupInfo> infoMap = new ArrayMap<>();
                // The forbidden flag is applied to every row in both branches, including rows that
                // are not kept.
                if (getGroupStore().getFriendCount() == 0) {
                    for (ImGroupInfo info : groupInfoList) {
                        infoMap.put(info.folderId, info);
                        groupList.add(info);
                        if (isMsgForbidden(info.groupId, info.folderId)) {
                            info.msgRcvMode = ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Forbidden;
                        }
                    }
                } else {
                    for (ImGroupInfo info : groupInfoList) {
                        GroupProfile profile = getGroupStore().findFriendByUid(info.folderId);
                        if (profile != null && CollectionUtils.isNotEmpty(profile.getGroupName()) && CollectionUtils
                                .isNotEmpty(profile.getAlias())) {
                            infoMap.put(info.folderId, info);
                            groupList.add(info);
                        }
                        if (isMsgForbidden(info.groupId, info.folderId)) {
                            info.msgRcvMode = ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Forbidden;
                        }
                    }
                }

                // An empty map posts nothing, so an empty or fully filtered database result never
                // clears the store.
                if (!infoMap.isEmpty()) {
                    FriendStore.INSTANCE.post(new GroupChangedAction(infoMap));
                }
                // Clients receive the unfiltered groupInfoList, but only when at least one row was
                // kept.
                if (groupList.size() > 0) {
                    notifyClients(IImGroupClient.class, "onRequestGroupList", groupInfoList, null);
                }
                Logger.info(TAG, "onRequestGroupList size = " + CollectionUtils.size(groupInfoList));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                logQueryGroupListError(throwable);
            }

            public void logQueryGroupListError(@NonNull Throwable throwable) {
                Logger.error(TAG, "queryGroupList failed.", throwable);
            }
        });
    }

    /**
     * Builds a new list on each call from every non-null store profile, in getFriends order.
     */
    @Override
    public List<ImGroupInfo> getGroupList() {
        Logger.info(TAG, "getGroupList");
        FriendListState state = getGroupStore();
        List<ImGroupInfo> groupList = new ArrayList<>();
        for (GroupProfile profile : state.getFriends()) {
            if (profile != null) {
                groupList.add(ImGroupInfoConverter.toImGroupInfo(profile));
            }
        }
        return groupList;
    }

    /**
     * Nothing is sent until the Single is subscribed, and each subscription sends its own request
     * from doOnSubscribe. Replies for other groups are dropped by the filter, and the unread value
     * of the first match is the result. Without a match within 5000 ms, the Single fails with a
     * timeout error.
     */
    @Override
    public Single<Integer> getGroupMemberSum(final int gid) {
        return EventCenter.getInstance().observeEvent(UnreadCountEvent.class)
                .timeout(5000, TimeUnit.MILLISECONDS)//超时5秒
                .share()
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        onSubscribe(disposable);
                    }

                    public void onSubscribe(@NonNull Disposable disposable) {
                        if (!disposable.isDisposed()) {
                            GroupMessageSender.sendIntMessageC(gid);
                        }
                    }
                })
                .filter(new Predicate<UnreadCountEvent>() {
                    @Override
                    public boolean test(@NonNull UnreadCountEvent event) {
                        // The answer's first value, kept as total, is the group id asked for.
                        return event.getTotal() == gid;
                    }
                })
                .map(new Function<UnreadCountEvent, Integer>() {
                    public Integer apply(@NonNull UnreadCountEvent event) {
                        return getUnreadCount(event);
                    }

                    public Integer getUnreadCount(@NonNull UnreadCountEvent event) {
                        return event.getUnread();
                    }

                })
                .firstOrError();
    }

    /**
     * Returns null for a pair that is not listed, and otherwise the store's entry for the exact
     * pair.
     */
    @Override
    public ImGroupInfo getGroupInfo(long groupId, long folderId) {
        if (isGroupExist(groupId, folderId)) {
            return GroupInfoDao.getStoredGroupInfo(groupId, folderId);
        }
        return null;
    }

    /**
     * Returns -1 when no profile is found for the folder id.
     */
    @Override
    public long getGroupIdByFolder(long folderId) {
        FriendListState state = getGroupStore();
        GroupProfile profile = state.findFriendByUid(folderId);
        return profile != null ? profile.getGroupId() : -1;
    }

    /**
     * Looks up by findFriendByTargetId, which is a different key from the findFriendByUid lookup
     * used by getGroupIdByFolder.
     */
    @Override
    public ImGroupInfo getGroupInfoById(long id) {
        FriendListState state = getGroupStore();

        GroupProfile profile = state.findFriendByTargetId(id);
        return ImGroupInfoConverter.toImGroupInfo(profile);
    }

    /**
     * Both ids are narrowed to int before the comparison. The result is the value that the kick
     * and quit handlers branch on with 0 and 1.
     */
    @Override
    public int getGroupMemberType(long groupId, long folderId) {
        return GroupMemberRoles.compareMemberRole((int) groupId, (int) folderId);
    }

    /**
     * A null or empty list sends nothing. Otherwise the ids are narrowed through toIntIds into one
     * request.
     */
    @Override
    public void requestBaseGroupInfo(List<Long> groupList) {
        if (groupList != null && groupList.size() > 0) {
            Logger.info(TAG, "requestBaseGroupInfo size = " + groupList.size());
            GroupMessageSender.sendIdsMessageM(toIntIds(groupList));
        }
    }

    @Override
    public void requestDetailGroupInfo(List<Long> groupList) {
        if (groupList != null && groupList.size() > 0) {
            Logger.info(TAG, "requestDetailGroupInfo size = " + groupList.size());
            GroupMessageSender.sendIdsMessageF(toIntIds(groupList));
        }
    }

    /**
     * Negative alias ids are ignored, and the id is narrowed to int before sending.
     */
    @Override
    public void requestGroupByAliasId(long groupAliasId) {
        if (groupAliasId >= 0) {
            Logger.info(TAG, "requestGroupByGroupAliasId groupAliasId = " + groupAliasId);
            GroupMessageSender.sendIntMessage((int) groupAliasId);
        }
    }

    /**
     * Sends only with a non-negative group id and at least one folder id.
     */
    @Override
    public void requestBaseFolderInfo(long groupId, List<Long> folderIdList) {
        if (groupId >= 0 && folderIdList != null && folderIdList.size() > 0) {
            Logger.info(TAG, "requestBaseFolderInfo groupId = " + groupId + "folderId size = "
                    + folderIdList.size());
            GroupMessageSender.sendIntIdsMessageC((int) groupId, toIntIds(folderIdList));
        }
    }

    /**
     * Same guard as requestBaseFolderInfo. onGetGroupListRes and addGroupOrFolder call this with
     * one group's folders.
     */
    @Override
    public void requestDetailFolderInfo(long groupId, List<Long> folderIdList) {
        if (groupId >= 0 && folderIdList != null && folderIdList.size() > 0) {
            Logger.info(TAG, "requestDetailFolderInfo groupId = " + groupId + "folderId size = "
                    + folderIdList.size());
            GroupMessageSender.sendIntIdsMessageB((int) groupId, toIntIds(folderIdList));
        }
    }

    /**
     * The forbidden mode is handled only on this device and never sent to the server. Every other
     * mode is only sent to the server, and nothing local changes here.
     */
    @Override
    public void setGroupMsgRcvMode(long groupId, long folderId, ImGroupInfo.GroupMsgRcvMode msgRcvMode) {
        Logger.info(TAG, "setGroupMessageReceiveMode groupId = " + groupId + ", folderId = " + folderId +
                ", mode = " + msgRcvMode);
        // For a listed pair, the preference flag, the store and the database are updated, and
        // clients are told right away without waiting for the database write.
        if (msgRcvMode == ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Forbidden) {
            if (isGroupExist(groupId, folderId)) {
                setMsgForbidden(groupId, folderId, true);
                ImGroupInfo info = GroupInfoDao.getStoredGroupInfo(groupId, folderId);
                info.msgRcvMode = msgRcvMode;
                GroupInfoDao.saveGroupInfo(info);
                notifyClients(IImGroupClient.class, "onSetGroupMessageReceiveMode", groupId, folderId,
                        msgRcvMode, null);
                groupDbCore.updateGroupMsgRcvMode(groupId, msgRcvMode, folderId).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        logUpdateMsgRcvModeError(throwable);
                    }

                    public void logUpdateMsgRcvModeError(@NonNull Throwable throwable) {
                        Logger.error(TAG, "updateGroupMsgRevMode failed.", throwable);
                    }
                });
            } else {
                // Used when the pair is not listed, so no local flag is set.
                notifyClients(IImGroupClient.class, "onSetGroupMessageReceiveMode", groupId, folderId, msgRcvMode,
                        new CoreError(CoreError.Domain.Im, 4003));
            }
        } else {
            GroupMessageSender.sendThreeIntMessage((int) groupId, (int) folderId, msgRcvMode.getValue());
        }
    }

    /**
     * Only sends the request. The local list loses a group in onQuitGroupOrFolderNotify, not here.
     */
    @Override
    public void quitGroupOrFolder(long groupId, long folderId) {
        Logger.info(TAG, "quitGroupOrFolder groupId = " + groupId + ", folderId = " + folderId);
        GroupMessageSender.sendTwoIntMessage((int) groupId, (int) folderId);
    }

    @Override
    public void acceptJoinGroupOrFolderInvitation(long groupId, long folderId, long inviterId, int
            groupCheckSum, int type) {
        Logger.info(TAG, "acceptJoinGroupOrFolderInvitation groupId = " + groupId
                + ", folderId = " + folderId + ", inviterUid = " + inviterId + ", checkSum = " + groupCheckSum
                + ", type = " + type);
        GroupMessageSender.sendLongIntMessage((int) groupId, (int) folderId, inviterId, groupCheckSum, 0, type);
    }

    @Override
    public void rejectJoinGroupOrFolderInvitation(long groupId, long folderId, long inviterId, String
            megStr, int type) { // 拒绝收到的邀请
        Logger.info(TAG, "rejectJoinGroupOrFolderInvitation groupId = " + groupId
                + ", folderId = " + folderId + ", inviterUid = " + inviterId + ", rejectReason = " + megStr
                + ", type = " + type);
        GroupMessageSender.sendLongStringMessage((int) groupId, (int) folderId, inviterId, megStr, type);
    }

    /**
     * The request goes out first, then IMineMessageCore is fetched and told about the approval on
     * every call.
     */
    @Override
    public void approveJoinGroupRequest(long groupId, long requestUid) {
        Logger.info(TAG, "approveJoinGroupRequest groupId = " + groupId + ", uid = " + requestUid);
        GroupMessageSender.sendIntLongMessage((int) groupId, requestUid);
        IMineMessageCore mineMessageCore = ICoreManagerBase.getCore(IMineMessageCore.class);
        mineMessageCore.onJoinGroupRequestApproved(groupId, requestUid);
    }

    /**
     * Returns null when the alias id matches nothing or the profile hasDistinctSubGroup, so only
     * profiles without a distinct sub-group come back.
     */
    @Override
    public ImGroupInfo getAvailableGroupInfo(long groupAliasId) {
        FriendListState state = getGroupStore();
        GroupProfile profile = state.findFriendByTargetId(groupAliasId);
        if (profile == null || profile.hasDistinctSubGroup()) {
            return null;
        }

        return ImGroupInfoConverter.toImGroupInfo(profile);
    }

    @Override
    public void acceptJoinGroupInvitationFromChannel(long groupId, long channelId, int groupCheckSum) {
        Logger.info(TAG, "acceptJoinGroupInvitationFromChannel groupId = " + groupId
                + ", channelId = " + channelId + ", checkSum = " + groupCheckSum);
        GroupMessageSender.sendIntLongIntIntMessage((int) groupId, channelId, groupCheckSum, 0);
    }

    @Override
    public void rejectJoinGroupInvitationFromChannel(long groupId, long channelId, String megStr) {
        Logger.info(TAG, "rejectJoinGroupInvitationFromChannel groupId = " + groupId
                + ", channelId = " + channelId + ", rejectReason = " + megStr);
        GroupMessageSender.sendIntLongStringMessage((int) groupId, channelId, megStr);
    }

    /**
     * 群或者子群（文件夹）在不在列表中
     */
    @Override
    public boolean isGroupExist(long groupId, long folderId) {
        // A null store counts as not listed. Most write paths above check this before touching the
        // store or the database.
        return getGroupStore() != null && getGroupStore().hasFriend(groupId, folderId);
    }

    /**
     * 只知道自己是否在群中
     */
    @Override
    public boolean isGroupMember(long groupId, long uid) {
        // Any uid other than loginUid gives false regardless of real membership. The lookup uses
        // folder id 0, not the group id.
        return uid == loginUid && isGroupExist(groupId, 0);
    }

    /**
     * False for a pair that is not listed, because getGroupInfo then returns null.
     */
    @Override
    public boolean isSpecialGroup(long groupId, long folderId) {
        ImGroupInfo info = getGroupInfo(groupId, folderId);
        return info != null && info.logoIndex == ImGroupInfo.LOGO_INDEX_PAOSAO;
    }

    /**
     * Keeps the input order and size, and each long goes through UidConverter.convert rather than
     * a plain cast.
     */
    private static List<Integer> toIntIds(List<Long> ids) {
        List<Integer> intIds = new ArrayList<>();
        for (Long id : ids) {
            intIds.add(UidConverter.convert(id));
        }
        return intIds;
    }

    /**
     * A req of true sends 0 and false sends 1, always for a single folder. addGroupOrFolder passes
     * true and deleteGroupOrFolder passes false.
     */
    private void updateGroupFolderStatus(long groupId, long folderId, boolean req) {
        List<Integer> folderIdList = new ArrayList<>();
        folderIdList.add((int) folderId);
        GroupMessageSender.sendIntIntIdsMessage((int) groupId, req ? 0 : 1, folderIdList);
    }

    @Override
    public void searchGroup(int playerType, String keyWords) {
        GroupMessageSender.sendIntStringMessage(playerType, keyWords);
    }

    /**
     * Folder 0 means the group's own row, so (42, 0) becomes (42, 42). A listed pair comes back
     * from the store and an unlisted one as a new info with just the two ids. Callers fill the
     * fields and decide whether to save.
     */
    private ImGroupInfo getOrCreateGroupInfo(long groupId, long folderId) {
        if (folderId == 0) {
            folderId = groupId;
        }
        ImGroupInfo info;

        if (getGroupStore().hasFriend(groupId, folderId)) {
            info = GroupInfoDao.getStoredGroupInfo(groupId, folderId);
        } else {
            info = new ImGroupInfo();
            info.groupId = (groupId);
            info.folderId = (folderId);
        }
        return info;
    }

    /**
     * 删除某个群或者文件夹
     */
    private void deleteGroupOrFolder(long groupId, long folderId) {
        // Folder 0 is normalized as in getOrCreateGroupInfo. Removal from the store happens only
        // when the pair is listed, but the database removal and the status update with flag 1 run
        // every time.
        if (folderId == 0) {
            folderId = groupId;
        }
        if (isGroupExist(groupId, folderId)) {
            FriendStore.INSTANCE.post(new DeleteGroupAction(groupId, folderId));
        }
        groupDbCore.removeGroupFolder(groupId, folderId).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                logDelGroupOrFolderError(throwable);
            }

            public void logDelGroupOrFolderError(@NonNull Throwable throwable) {
                Logger.error(TAG, "delGroupOrFolder failed.", throwable);
            }
        });
        updateGroupFolderStatus(groupId, folderId, false);
    }

    /**
     * Returns true only when the pair was not yet in the store and was therefore saved and had its
     * details requested.
     */
    private boolean addGroupOrFolder(long groupId, long folderId) { // 确保不会重复加群
        // Sent before the store check, so the server gets the status update with flag 0 even for a
        // pair already listed.
        updateGroupFolderStatus(groupId, folderId, true);
        boolean isAdded = !getGroupStore().hasFriend(groupId, folderId);
        if (isAdded) { // 本地没有就添加到自己的控制缓存，并请求详细数据

            ImGroupInfo info = new ImGroupInfo();
            info.groupId = groupId;
            info.folderId = folderId;

            GroupInfoDao.saveGroupInfo(info);

            // isFolder, evaluated on an info holding only the two ids, decides whether folder
            // details or group details are requested.
            if (info.isFolder()) {
                List<Long> fids = new ArrayList<>();
                fids.add(Long.valueOf(folderId));
                requestDetailFolderInfo(groupId, fids);
            } else {
                List<Long> gids = new ArrayList<>();
                gids.add(Long.valueOf(groupId));
                requestDetailGroupInfo(gids);
            }
            groupDbCore.addGroupFolder(info).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    logAddGroupOrFolderError(throwable);
                }

                public void logAddGroupOrFolderError(@NonNull Throwable throwable) {
                    Logger.error(TAG, "addGroupOrFolder failed.", throwable);
                }
            });
        }
        return isAdded;
    }

    /**
     * Reads ownerId from the group's own profile (the group id as folder id) as the alias id. The
     * result is 0 when the group is not listed or no profile comes back.
     */
    private long getGroupAliasId(long groupId) {
        long gsId = 0;
        if (isGroupExist(groupId, groupId)) {
            GroupProfile profile = getGroupStore().findFriend(groupId, groupId);

            gsId = profile != null ? profile.getOwnerId() : 0;
        }
        return gsId;
    }

    /**
     * Preference key prefix for the locally forbidden receive mode, with one key per group or
     * folder.
     */
    private static final String MSG_FORBIDDEN_KEY_PREFIX = "group_msg_forbidden_";

    /**
     * The key uses the folder id, or the group id when the folder is 0. Group 100 with folder 0
     * reads prefix + 100, and group 100 with folder 7 reads prefix + 7. A missing key reads as
     * false.
     */
    private boolean isMsgForbidden(long groupId, long folderId) {
        long accessKey = folderId != 0 ? folderId : groupId;
        return PrefHelper.getDefault().getBoolean(MSG_FORBIDDEN_KEY_PREFIX + accessKey, false);
    }

    /**
     * Same key rule as isMsgForbidden, so a flag written for (100, 0) is read back for (100, 100)
     * as well.
     */
    private void setMsgForbidden(long groupId, long folderId, boolean forbidden) {
        long accessKey = folderId != 0 ? folderId : groupId;
        PrefHelper.getDefault().putBoolean(MSG_FORBIDDEN_KEY_PREFIX + accessKey, forbidden);
    }

    /**
     * Sorts the given list in place through a raw Comparator that casts each element to
     * ImGroupInfo.
     */
    public static void sortGroupListByPinyin(List<ImGroupInfo> groupList) {
        Collections.sort(groupList, new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareByPinyin((ImGroupInfo) o, (ImGroupInfo) t1);
            }

            public int compareByPinyin(ImGroupInfo group1, ImGroupInfo group2) {
                int compare = 0;
                // Folders sort by folderName and groups by groupName, each turned into a pinyin
                // sort key and compared ignoring case. A null element compares as equal to
                // anything.
                if (group1 != null && group2 != null) {
                    String name1 = group1.isFolder() ? group1.folderName : group1.groupName;
                    String name2 = group2.isFolder() ? group2.folderName : group2.groupName;

                    String pinyin1 = T9SearchEngine.pinyinSortKeyOfHanziString2(name1);
                    String pinyin2 = T9SearchEngine.pinyinSortKeyOfHanziString2(name2);
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "sortGroupList2 pinyin1 = " + pinyin1 + ", pinyin2 = " + pinyin2);
                    }
                    compare = pinyin1.compareToIgnoreCase(pinyin2);
                }
                return compare;
            }
        });
    }

    /**
     * Null or empty input does nothing. Otherwise the ids are copied into a new ArrayList before
     * being handed to batchDeleteGroups, and failures are only logged.
     */
    private void deleteGroupOrFolderList(List<Long> gids) {
        if (gids != null && gids.size() > 0) {
            ArrayList<Long> gidList = new ArrayList<>(gids);
            groupDbCore.batchDeleteGroups(gidList).subscribe(Functions.emptyConsumer(), new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Exception {
                    logDelGroupOrFolderListError(throwable);
                }

                public void logDelGroupOrFolderListError(@NonNull Throwable throwable) {
                    Logger.error(TAG, "delGroupOrFolderList failed.", throwable);
                }
            });
        }
    }

    /**
     * Only AutoRelogin is handled. The account check and the loginUid update happen here, and
     * autoReloginPending makes the next onImLoginDbReady skip them. No list request is made on
     * this path.
     */
    @CoreEvent(value = IImLoginClient.class)
    public void onImStateChange(IImLoginClient.ImState newState) {
        if (newState == IImLoginClient.ImState.AutoRelogin) {
            Logger.info(TAG, "onAutoRelogin");
            if (loginUid != LoginUtil.getUid()) {
                FriendStore.INSTANCE.post(new ClearGroupCacheAction());
            }
            loginUid = LoginUtil.getUid();
            autoReloginPending = true;
        }
    }

    /**
     * Clears the cache only when the account changed, then asks the server, not the database, for
     * the list.
     */
    @CoreEvent(value = IImLoginClient.class)
    public void onImLoginSucceed(long uid) {
        Logger.info(TAG, "onImLoginSucceed");
        if (loginUid != LoginUtil.getUid()) {
            FriendStore.INSTANCE.post(new ClearGroupCacheAction());
        }
        loginUid = LoginUtil.getUid();
        requestGroupList(false, true);
    }

    /**
     * Clears unconditionally. With loginUid at 0, the invite, kick, quit and join handlers stop
     * matching the user, and isGroupMember is false for any non-zero uid.
     */
    @CoreEvent(value = IImLoginClient.class)
    public void onImLogout() {
        FriendStore.INSTANCE.post(new ClearGroupCacheAction());
        loginUid = 0;
    }

    /**
     * Uid the reply handlers compare against. It is 0 before login and after logout, and is set
     * only by the constructor and the login events.
     */
    private long loginUid;
    /**
     * Set once in the constructor from DbManager, and every database read and write in this class
     * goes through it.
     */
    private GroupDbCore groupDbCore;

    /**
     * Thin layer over FriendStore: writes are dispatched as actions, and reads convert the stored
     * profile into an ImGroupInfo.
     */
    public static class GroupInfoDao {
        public static void updateGroupInfo(Map<Long, GroupProfile> infoMap) {
            Logger.info(TAG, "GroupInfoStoreDao updateGroupInfo");
            // Replaces the whole stored group set with infoMap rather than merging into it, at once:
            // detail replies already on their way read the store.
            FriendStore.INSTANCE.dispatch(new ReplaceGroupInfoAction(infoMap));
        }

        /**
         * Pushes one ImGroupInfo into the store as a GroupChangedAction. Callers write the
         * database separately through groupDbCore.
         */
        public static void saveGroupInfo(ImGroupInfo info) {
            FriendStore.INSTANCE.dispatch(new GroupChangedAction(info));
        }

        /**
         * Reads the profile for the exact pair with no folder-0 normalization, so a group's own
         * row must be asked for with the group id as folder id.
         */
        public static ImGroupInfo getStoredGroupInfo(long groupId, long folderId) {
            GroupProfile profile = getGroupStore().findFriend(groupId, folderId);
            return ImGroupInfoConverter.toImGroupInfo(profile);
        }
    }
}
