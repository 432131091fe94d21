/*
 * Connects the IM protocol to the local database for group chat. Outgoing text is saved as
 * pending, kept in sendingMsgs under its local sequence number and sent through GroupChatOutlet.
 * When the server reply reaches onSendRes, the message is taken out of sendingMsgs, its final
 * state is stored and a GroupMessageEvent is posted. In onRecvMsg, messages from muted groups are
 * dropped; other messages are saved, passed to IImGroupMsgClient and followed by an unread
 * recount. Read marks go to the server in seconds and to the database in microseconds.
 */
package com.yy.mobile.plugin.im.core;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.db.DbManager;
import com.google.gson.Gson;
import com.im.module.UidConverter;
import com.im.outlet.ImModuleManager;
import com.im.outlet.imchat.GroupChatOutlet;
import com.im.outlet.imchat.ImChatOutlet;
import com.im.protocol.DataDefs;
import com.yy.mobile.EventCenter;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.core.event.GroupMessageEvent;
import com.yy.mobile.plugin.im.core.event.GroupMsgListEventArgs;
import com.yy.mobile.util.log.Logger;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 群消息core：收发群聊消息（ImGroupMsgHandler收包），存入IImDbCore，已读信息与服务器同步，
 * 结果通知IImGroupMsgClient
 */
public class GroupMsgCoreImpl extends AbstractBaseCore implements GroupMsgCore {
    private static final String TAG = "ImGroupMsgCoreImpl";

    /**
     * Key for one folder of one group, with both ids narrowed to int; equals and hashCode both use
     * the pair.
     */
    public static class GroupFolderKey {
        final int groupId;
        final int folderId;

        public GroupFolderKey(int groupId, int folderId) {
            this.groupId = groupId;
            this.folderId = folderId;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof GroupFolderKey)) {
                return false;
            }
            GroupFolderKey that = (GroupFolderKey) o;
            return groupId == that.groupId && folderId == that.folderId;
        }

        @Override
        public int hashCode() {
            // For example, groupId 3 and folderId 5 hash to 31 * 3 + 5 = 98.
            return 31 * groupId + folderId;
        }
    }

    /**
     * 本登录用户的已读位置：写入已读记录表并刷新未读数
     */
    class GroupReadMarkDao {
        void updateReadStateByTs(int folderId, int timestamp, long loginUid) {
            // The group id is looked up from the folder, so the caller supplies only the folder,
            // the time and the uid.
            long groupId = CoreFactory.getCore(IImGroupCore.class).getGroupIdByFolder(folderId);
            // Save errors go to SaveReadInfoErrorConsumer and successes are ignored. The unread
            // recount below is started after subscribing, not from the success callback, so it
            // does not wait on the save.
            imDbCore.saveGroupMsgReadInfo(new ImGroupMsgReadInfo(loginUid, 0, timestamp, groupId, folderId))
                    .subscribe(Functions.emptyConsumer(), new SaveReadInfoErrorConsumer(msgHandler));
            imDbCore.queryCountOfGroupUnreadMsg(groupId, folderId, loginUid);
        }
    }

    // 服务器返回的各文件夹已读时间（秒）
    final Map<GroupFolderKey, Long> folderReadMarks = new ConcurrentHashMap<>();
    final GroupReadMarkDao groupMsgDao = new GroupReadMarkDao();
    /**
     * Taken from DbManager in the constructor; every save, query and update in this class goes
     * through it.
     */
    final IImDbCore imDbCore;
    /**
     * Built in the constructor with this core and added to ImModuleManager; the read-state,
     * send-result and save error consumers also receive it.
     */
    private final ImGroupMsgHandler msgHandler;
    // 等待服务器回包的消息，key为本地序号
    private final Map<Long, ImGroupMsgInfo> sendingMsgs = new ConcurrentHashMap<>();

    public GroupMsgCoreImpl() {
        ICoreManagerBase.register(this);
        imDbCore = DbManager.getCore(IImDbCore.class);
        msgHandler = new ImGroupMsgHandler(this);
        ImModuleManager.addHandler(msgHandler);
        // Handles the case where login finished before this core existed, so it could not have
        // received onImLoginSucceed; it makes the same request that method makes.
        if (ImLoginCore.getInstance().isImLoggedIn()) {
            ImChatOutlet.getGroupChatUnreadCnt(new ArrayList<Long>());
        }
    }

    @CoreEvent(value = IImLoginClient.class)
    public void onImLoginSucceed(long uid) {
        // Marks from the previous login are dropped before the server is asked again, so one
        // account's marks are not kept for the next.
        folderReadMarks.clear();
        // 登录后取服务器上各文件夹的已读信息
        ImChatOutlet.getGroupChatUnreadCnt(new ArrayList<Long>());
    }

    /**
     * Builds the read record sent to the server. Every id and the time are narrowed to int, so
     * values above Integer.MAX_VALUE wrap. readSeq gets whatever unit the caller passes;
     * updateReadState passes seconds.
     */
    static DataDefs.GroupReadInfo buildReadInfo(long groupId, long folderId, long timestamp) {
        DataDefs.GroupReadInfo readInfo = new DataDefs.GroupReadInfo();
        readInfo.groupId = (int) groupId;
        readInfo.folderId = (int) folderId;
        readInfo.readSeq = (int) timestamp;
        return readInfo;
    }

    @Override
    public boolean shouldIgnoreGroupMsg(long topSid, long subSid) {
        // 设为屏蔽的群不处理其消息
        ImGroupInfo info = CoreFactory.getCore(IImGroupCore.class).getGroupInfo(topSid, subSid);
        // A group that IImGroupCore does not know (null info) is not ignored; only the
        // Msg_Rcv_Forbidden mode filters.
        return info != null && info.msgRcvMode == ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Forbidden;
    }

    @Override
    public ImGroupMsgInfo sendGroupMsg(long groupId, long folderId, String text, String nickName) {
        // The local sequence number is the key in sendingMsgs and is also the number sent to the
        // server, which is how onSendRes finds the message again.
        long seqId = ImLoginCore.getLocalSeqId();
        long now = System.currentTimeMillis();
        // One clock reading is passed to ImGroupMsgInfo in two units; for example, now = 5,000 ms
        // gives 5 seconds and 5,000,000 microseconds.
        ImGroupMsgInfo info = new ImGroupMsgInfo(LoginUtil.getUid(), groupId, folderId, seqId, now / 1000L, now * 1000L, text, nickName);
        // 回包前以本地序号为id，回包后换成服务器消息id
        info.id = ImGroupMsgInfo.getId(info.sendUid, seqId);
        info.sendType = ImGroupMsgInfo.GroupMsgSendCode.SEND_PENDING;
        // Own messages start out read, the same way onRecvMsg marks messages whose sender is the
        // login uid.
        info.readType = ImMsgInfo.READ;
        // Saved and put into sendingMsgs before the protocol call, so the pending message is
        // already tracked if the reply comes quickly.
        imDbCore.saveGroupMsg(groupId, folderId, info);
        sendingMsgs.put(seqId, info);
        // The protocol call takes the folder id as an int and the local seqId; the group id is not
        // sent.
        GroupChatOutlet.sendGrpChatMsg((int) folderId, 0, seqId, text, nickName, 0, null);
        return info;
    }

    void onSendRes(boolean success, int folderId, long seqId, long msgId) {
        // Removing the entry before any other check means each seqId is handled once; a second
        // reply, or a reply to a message not sent by this instance, finds nothing and returns.
        final ImGroupMsgInfo info = sendingMsgs.remove(seqId);
        if (info == null) {
            return;
        }
        if (success) {
            info.id = ImGroupMsgInfo.getId(info.sendUid, msgId);
            info.sendType = ImGroupMsgInfo.GroupMsgSendCode.SEND_SUCCESS;
        } else {
            // On failure, msgId 0 counts as a timeout and any other value as a failure; for
            // example, seqId 7 with msgId 0 gives SEND_TIMEOUT and with msgId 12 gives
            // SEND_FAILED.
            info.sendType = msgId == 0 ? ImGroupMsgInfo.GroupMsgSendCode.SEND_TIMEOUT
                    : ImGroupMsgInfo.GroupMsgSendCode.SEND_FAILED;
        }
        // The event is posted only after the database update succeeds; update errors go to
        // SendResUpdateErrorConsumer and no event is posted.
        imDbCore.updateGroupMsgOnSendRes(info).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer count) throws Exception {
                EventCenter.getDefault().post(new GroupMessageEvent(info.groupId, info.folderId, info));
            }
        }, new SendResUpdateErrorConsumer(msgHandler));
    }

    void onRecvMsg(final long groupId, final long folderId, int uid, long ts, String text, int msgId,
                   Map<Integer, String> extendMsg) {
        // Ignored messages are never saved, so this path does not pass them to clients or count
        // them as unread.
        if (shouldIgnoreGroupMsg(groupId, folderId)) {
            return;
        }
        ImGroupMsgInfo info = new ImGroupMsgInfo();
        info.groupId = groupId;
        info.folderId = folderId;
        // The protocol delivers an int uid; the message id is built from the converted long uid
        // and msgId, the same way sendGroupMsg builds it from the sender uid.
        info.sendUid = UidConverter.toUid(uid);
        info.setTimeStamp(ts);
        info.msgText = text;
        info.id = ImGroupMsgInfo.getId(info.sendUid, msgId);
        info.sendType = ImGroupMsgInfo.GroupMsgSendCode.SEND_SUCCESS;
        // Messages sent from this account and echoed back are stored as read; all others start
        // unread.
        info.readType = info.sendUid == LoginUtil.getUid() ? ImMsgInfo.READ : ImMsgInfo.NOT_READ;
        info.extMsg = extendMsg;
        // The extension map is kept both as a map in extMsg and in JSON form in reverse1.
        info.reverse1 = toExtJson(extendMsg);
        // When IImFriendCore has no info for the sender, nickName is left unset.
        ImUserInfo sender = CoreFactory.getCore(IImFriendCore.class).getFriendInfo(info.sendUid);
        if (sender != null) {
            info.nickName = sender.getNickName();
        }
        List<ImGroupMsgInfo> msgList = new ArrayList<>();
        msgList.add(info);
        // The list save returns the stored rows, and clients get those rows, not info itself.
        imDbCore.saveGroupMsgList(groupId, folderId, msgList).subscribe(new Consumer<List<ImGroupMsgInfo>>() {
            @Override
            public void accept(@NonNull List<ImGroupMsgInfo> saved) throws Exception {
                notifyClients(IImGroupMsgClient.class, "onRecvGChatMsg2", groupId, folderId, saved);
                // The recount runs after clients are notified, for the same group and folder and
                // for the login uid.
                imDbCore.queryCountOfGroupUnreadMsg(groupId, folderId, LoginUtil.getUid());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.error(TAG, "saveGroupMsgList failed.", throwable);
            }
        });
    }

    /**
     * 扩展消息以json存入reverse1，key为字符串（"1"红包，"2"集结）
     */
    private static String toExtJson(Map<Integer, String> extMsg) {
        // A null map and an empty map both give null, not an empty JSON object.
        if (extMsg == null || extMsg.isEmpty()) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        for (Map.Entry<Integer, String> entry : extMsg.entrySet()) {
            // Keys are turned into strings first; for example, {1="a"} gives {"1":"a"}.
            map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        return new Gson().toJson(map);
    }

    @Override
    public void queryHistoryGroupMsg(final long groupId, final long folderId, long lastTimeStamp, long seqId, long pageSize) {
        // Text history and image history share postMsgList and differ only in the database query;
        // lastTimeStamp, seqId and pageSize are passed to it unchanged.
        postMsgList(groupId, folderId, imDbCore.queryHistoryGroupMsg(groupId, folderId, lastTimeStamp, seqId, pageSize));
    }

    @Override
    public void queryHistoryImageGroupMsg(long groupId, long folderId, long lastTimeStamp, long seqId, long pageSize) {
        postMsgList(groupId, folderId, imDbCore.queryHistoryGroupImageMsg(groupId, folderId, lastTimeStamp, seqId, pageSize));
    }

    /**
     * Results are posted as a GroupMsgListEventArgs on EventCenter, not through a client callback.
     * Failures for text and image queries alike are only logged, with the same message.
     */
    private void postMsgList(final long groupId, final long folderId, io.reactivex.Maybe<List<ImGroupMsgInfo>> query) {
        query.subscribe(new Consumer<List<ImGroupMsgInfo>>() {
            @Override
            public void accept(@NonNull List<ImGroupMsgInfo> list) throws Exception {
                EventCenter.getDefault().post(new GroupMsgListEventArgs(groupId, folderId, list));
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.error(TAG, "queryHistoryGroupMsg failed.", throwable);
            }
        });
    }

    /**
     * 标记timestamp（微秒）及之前的消息已读，并上报服务器（已读时间以秒计）
     */
    @Override
    public void updateGroupMsgReadStateByTs(long groupId, long folderId, long timestamp) {
        updateReadState(groupId, folderId, timestamp, false);
    }

    @Override
    public void markAllGroupMsgRead(final long groupId, final long folderId) {
        // The newest message that is not deleted gives the read time. If the event carries no
        // message, nothing is sent, and query errors are ignored.
        imDbCore.queryLastedNotDeleteGroupMsg(groupId, folderId).subscribe(new Consumer<GroupMessageEvent>() {
            @Override
            public void accept(@NonNull GroupMessageEvent event) throws Exception {
                if (event.getMessage() != null) {
                    updateReadState(groupId, folderId, event.getMessage().timeStamp, true);
                }
            }
        }, Functions.<Throwable>emptyConsumer());
    }

    private void updateReadState(long groupId, long folderId, long timestamp, boolean isMarkAllRead) {
        List<DataDefs.GroupReadInfo> readInfos = new ArrayList<>();
        // The server gets whole seconds; for example, 7,250,000 microseconds becomes 7. The
        // database update below gets the full microsecond value.
        readInfos.add(buildReadInfo(groupId, folderId, timestamp / 1000000L));
        // Reported to the server first; the local update does not depend on what that call
        // returns.
        GroupChatOutlet.sendGroupReadInfo((int) folderId, readInfos);
        int fid = (int) folderId;
        // fid and ts are the same int folder and seconds values sent to the server, so the
        // consumers see matching numbers.
        int ts = (int) (timestamp / 1000000L);
        // Both branches make the same database call; the flag only chooses which success and error
        // consumers handle the result, so mark-all results are handled apart from single updates.
        if (isMarkAllRead) {
            imDbCore.updateGroupMsgReadStateByTs(groupId, folderId, timestamp, false)
                    .subscribe(new ReadStateUpdateAllSuccessConsumer(msgHandler, fid, ts),
                            new ReadStateFlaggedErrorConsumer(msgHandler, fid, ts));
        } else {
            imDbCore.updateGroupMsgReadStateByTs(groupId, folderId, timestamp, false)
                    .subscribe(new ReadStateUpdateSuccessConsumer(msgHandler, fid, ts),
                            new ReadStateUpdateErrorConsumer(msgHandler, fid, ts));
        }
    }

    @Override
    public void deleteGroupMsg(ImGroupMsgInfo msgInfo) {
        // The result and any error are both ignored, so callers get no sign of whether the delete
        // happened.
        imDbCore.deleteGroupMsg(msgInfo).subscribe(Functions.emptyConsumer(), Functions.<Throwable>emptyConsumer());
    }

    @Override
    public void deleteAllGroupMsg(long groupId, long folderId) {
        // Removes every message of the folder; like deleteGroupMsg, it reports nothing back.
        imDbCore.deleteGroupMsgByFid(groupId, folderId).subscribe(Functions.emptyConsumer(), Functions.<Throwable>emptyConsumer());
    }

    /**
     * 把频道票分享到群：标题与入口名各发一条
     */
    @Override
    public void sendChannelTicket(long groupId, long folderId, String title, String entryName, String fromName) {
        sendGroupMsg(groupId, folderId, title, fromName);
        // A null or empty entry name means only the title is sent; for example, shareChannel with
        // an empty URL sends one message.
        if (entryName != null && !entryName.isEmpty()) {
            sendGroupMsg(groupId, folderId, entryName, fromName);
        }
    }

    @Override
    public void shareChannel(long sid, long ssid, String shareUrl, String shareTitle, String nickName) {
        // sid and ssid become the group and folder ids; the title is sent first and the URL as the
        // second message.
        sendChannelTicket(sid, ssid, shareTitle, shareUrl, nickName);
    }
}
