package com.yy.mobile.plugin.im.core;

import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.db.DbManager;
import com.garvato.core.im.event.QueryUnreadCountOf1v1EventArgs;
import com.im.outlet.ImModuleManager;
import com.im.outlet.user.ImRequestSender;
import com.yy.mobile.EventCenter;
import com.yy.mobile.YYHandler;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.event.GroupMessageEvent;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefHelper;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 我的消息core：会话列表（MyMessageInfo）与系统消息（SysMessageInfo）的内存缓存与数据库，
 * 由1v1、群消息和系统事件更新，结果通知IMineMessageClient
 */
public class MyMessageCoreImpl extends AbstractBaseCore implements IMineMessageCore {
    private static final String TAG = "MyMessageCoreImpl";

    private final List<MyMessageInfo> myMessages = new ArrayList<>();
    private final List<SysMessageInfo> sysMessages = new ArrayList<>();
    private final IImDbCore mineMsgDao;
    private boolean unreadFlag;
    private final Map<String, Integer> urlSafetyLevels = new ConcurrentHashMap<>();

    private final YYHandler messageHandler = new YYHandler(Looper.getMainLooper()) {

        @MessageHandler(message = 42019)
        public void onImGetBuddiesAddMeResultListRes(ArrayList<Long> buddiesUidList) {
            List<SysMessageInfo> added = new ArrayList<>();
            for (Long uid : buddiesUidList) {
                if (findSysMessage(MessageType.AddFriend, 0, 0, uid) == null) {
                    SysMessageInfo info = newSysMessage(MessageType.AddFriend, 0, 0, uid, "");
                    ImUserInfo userInfo = CoreFactory.getCore(IImFriendCore.class).getFriendInfo(uid);
                    if (userInfo != null) {
                        info.senderName = shownName(userInfo);
                    }
                    added.add(info);
                }
            }
            addSysMessages(added);
        }

        @MessageHandler(message = 42009)
        public void onAddBuddyPeerRes(long peerId, byte opcode, String userData) {
            // 0 同意，1 拒绝
            if (opcode == IImFriendCore.AddMeReqOperator.Accept.getInt()) {
                updateSysStatus(findSysMessage(MessageType.AddFriend, 0, 0, peerId));
            }
        }

        @MessageHandler(message = 43026)
        public void onInviteUserToGroupOrFolder(int groupId, int folderId, long inviteeId, long inviterId,
                                                int groupCheckSum, String invitationMsg, String reasonMsg, int isPrivate) {
            if (inviteeId != LoginUtil.getUid()) {
                return;
            }
            SysMessageInfo info = newSysMessage(MessageType.AddGroup, groupId, folderId, inviterId, invitationMsg);
            info.inviteAddGroupCheckSum = groupCheckSum;
            info.inviteAddGroupType = isPrivate;
            addSysMessages(Collections.singletonList(info));
            // 邀请行的名字与头像是群的，群资料回来时填入（onRequestDetailGroupInfo）
            CoreFactory.getCore(IImGroupCore.class).requestDetailGroupInfo(Collections.singletonList((long) groupId));
        }

        @MessageHandler(message = 43030)
        public void onRecvJoinGroupRequest(int groupId, long uid, String reason) {
            if (findSysMessage(MessageType.AddReceiveGroup, groupId, 0, uid) == null) {
                SysMessageInfo info = newSysMessage(MessageType.AddReceiveGroup, groupId, 0, uid, reason);
                ImUserInfo userInfo = CoreFactory.getCore(IImFriendCore.class).getFriendInfo(uid);
                if (userInfo != null) {
                    info.senderName = shownName(userInfo);
                }
                addSysMessages(Collections.singletonList(info));
            }
        }

        @MessageHandler(message = 43027)
        public void onAcceptedInvitationToGroupOrFolderNotify(int resCode, int groupId, int folderId, long inviteeId,
                                                              long inviterId, int type, boolean fromDefaultFolder) {
            if (resCode == 200 && inviteeId == LoginUtil.getUid()) {
                updateSysStatus(findSysMessage(MessageType.AddGroup, groupId, folderId, 0));
            }
        }
    };

    public MyMessageCoreImpl() {
        ICoreManagerBase.register(this);
        mineMsgDao = DbManager.getCore(IImDbCore.class);
        ImModuleManager.addHandler(messageHandler);
        EventCenter.getInstance().observeEvent(QueryUnreadCountOf1v1EventArgs.class)
                .subscribe(new Consumer<QueryUnreadCountOf1v1EventArgs>() {
                    @Override
                    public void accept(@NonNull QueryUnreadCountOf1v1EventArgs event) throws Exception {
                        on1v1UnreadCount(event.buddyId, event.count);
                    }
                });
        // 自己发出的群消息也更新会话
        EventCenter.getDefault().observeEvent(GroupMessageEvent.class).subscribe(new Consumer<GroupMessageEvent>() {
            @Override
            public void accept(@NonNull GroupMessageEvent event) throws Exception {
                onGroupMsgSent(event.getMessage());
            }
        });
        DbManager.tryFetchImDbData();
    }

    @CoreEvent(value = IImDbReadyClient.class)
    public void onImLoginDbReady(String dbName) {
        loadFromDb();
    }

    @CoreEvent(value = IImDbReadyClient.class)
    public void onAuthLoginDbReady(String dbName) {
        loadFromDb();
    }

    @CoreEvent(value = IImDbReadyClient.class)
    public void onLastAccountDbReady(String dbName) {
        loadFromDb();
    }

    @CoreEvent(value = IImLoginClient.class)
    public void onImLoginSucceed(long uid) {
        // 登录后取加我为好友的请求，生成系统消息
        ImRequestSender.sendGetFriendRequests();
    }

    private void loadFromDb() {
        mineMsgDao.queryAllMyMessages().subscribe(new Consumer<List<MyMessageInfo>>() {
            @Override
            public void accept(@NonNull List<MyMessageInfo> list) throws Exception {
                synchronized (MyMessageCoreImpl.this) {
                    myMessages.clear();
                    myMessages.addAll(list);
                }
                notifyMessageChanged();
            }
        }, logError("queryAllMyMessages"));
        mineMsgDao.queryAllSysMessages().subscribe(new Consumer<List<SysMessageInfo>>() {
            @Override
            public void accept(@NonNull List<SysMessageInfo> list) throws Exception {
                synchronized (MyMessageCoreImpl.this) {
                    sysMessages.clear();
                    sysMessages.addAll(list);
                }
                querySysMessageList();
            }
        }, logError("queryAllSysMessages"));
    }

    private static Consumer<Throwable> logError(final String what) {
        return new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Exception {
                Logger.error(TAG, what + " failed.", throwable);
            }
        };
    }

    // ---- 会话列表

    private synchronized MyMessageInfo findMyMessage(MessageType type, long uid, long groupId, long folderId) {
        for (MyMessageInfo info : myMessages) {
            if (type == MessageType.GroupMsg) {
                if (info.msgType == MessageType.GroupMsg && info.senderGid == groupId && info.senderFid == folderId) {
                    return info;
                }
            } else if (type == MessageType.SysMsg) {
                if (info.msgType == MessageType.SysMsg) {
                    return info;
                }
            } else if (info.senderUid == uid && info.msgType != MessageType.GroupMsg && info.msgType != MessageType.SysMsg) {
                return info;
            }
        }
        MyMessageInfo info = new MyMessageInfo();
        info.msgType = type;
        info.senderUid = uid;
        info.senderGid = groupId;
        info.senderFid = folderId;
        info.status = MyMessageInfo.Status.READED;
        myMessages.add(info);
        return info;
    }

    private synchronized MyMessageInfo findMyMessageById(long id) {
        for (MyMessageInfo info : myMessages) {
            if (info.id == id) {
                return info;
            }
        }
        return null;
    }

    private void saveMyMessage(MyMessageInfo info) {
        mineMsgDao.batchSaveMyMessages(Collections.singletonList(info)).subscribe(new Consumer<List<MyMessageInfo>>() {
            @Override
            public void accept(@NonNull List<MyMessageInfo> saved) throws Exception {
                notifyMessageChanged();
            }
        }, logError("batchSaveMyMessages"));
    }

    private static MessageType typeOf1v1(long buddyId, Im1v1MsgInfo msg) {
        if (CoreFactory.getCore(IImFriendCore.class).isFriend(buddyId)) {
            return MessageType.FriendMsg;
        }
        // 打招呼消息类型为11
        return msg != null && msg.msgType == 11 ? MessageType.SayHello : MessageType.Stranger;
    }

    /** 有备注显示备注，否则显示昵称 */
    private static String shownName(ImUserInfo userInfo) {
        return TextUtils.isEmpty(userInfo.getRemarks()) ? userInfo.getNickName() : userInfo.getRemarks();
    }

    /** 拉黑的好友没有会话行，1v1 core的会话列表同样不含他们 */
    private static boolean isBlocked(long buddyId) {
        return ((ImBlackListCoreImpl) CoreFactory.getCore(IImBlackListCore.class))
                .getBlackList().contains(buddyId);
    }

    @CoreEvent(value = IImDbClient.class)
    public void onQueryLastestNotDelete1v1Msg(boolean success, long buddyId, Im1v1MsgInfo msg) {
        if (!success || msg == null || isBlocked(buddyId)) {
            return;
        }
        MyMessageInfo info;
        synchronized (this) {
            info = findMyMessage(MessageType.FriendMsg, buddyId, 0, 0);
            info.msgType = typeOf1v1(buddyId, msg);
            info.msgText = msg.msgText;
            info.sendTime = msg.getTimeStamp();
            ImUserInfo userInfo = CoreFactory.getCore(IImFriendCore.class).getFriendInfo(buddyId);
            if (userInfo != null) {
                info.senderName = shownName(userInfo);
            } else if (!msg.isSendByMe(LoginUtil.getUid())) {
                info.senderName = msg.nickName;
            }
            info.status = msg.isSendByMe(LoginUtil.getUid()) ? MyMessageInfo.Status.SENDED : MyMessageInfo.Status.UNREAD;
        }
        saveMyMessage(info);
    }

    private void on1v1UnreadCount(long buddyId, int count) {
        if (isBlocked(buddyId)) {
            return;
        }
        MyMessageInfo info;
        synchronized (this) {
            info = findMyMessage(MessageType.FriendMsg, buddyId, 0, 0);
            if (info.msgType == MessageType.FriendMsg && info.msgText == null) {
                info.msgType = typeOf1v1(buddyId, null);
            }
            info.unReadCount = count;
        }
        saveMyMessage(info);
    }

    @CoreEvent(value = IImGroupMsgClient.class)
    public void onRecvGChatMsg2(long groupId, long folderId, List<ImGroupMsgInfo> msgList) {
        if (msgList == null || msgList.isEmpty()) {
            return;
        }
        ImGroupMsgInfo last = msgList.get(msgList.size() - 1);
        MyMessageInfo info;
        synchronized (this) {
            info = groupRow(last);
            info.status = MyMessageInfo.Status.UNREAD;
        }
        saveMyMessage(info);
    }

    /**
     * 群会话：最新一条消息、发送者昵称与群（子群）名
     */
    private synchronized MyMessageInfo groupRow(ImGroupMsgInfo msg) {
        MyMessageInfo info = findMyMessage(MessageType.GroupMsg, 0, msg.groupId, msg.folderId);
        info.msgText = msg.msgText;
        info.sendTime = msg.getTimeStamp();
        info.msgOwnerName = msg.nickName;
        ImGroupInfo groupInfo = CoreFactory.getCore(IImGroupCore.class).getGroupInfo(msg.groupId, msg.folderId);
        if (groupInfo != null) {
            info.senderName = groupInfo.isFolder() ? groupInfo.folderName : groupInfo.groupName;
        }
        return info;
    }

    private void onGroupMsgSent(ImGroupMsgInfo msg) {
        if (msg.sendType != ImGroupMsgInfo.GroupMsgSendCode.SEND_SUCCESS) {
            return;
        }
        MyMessageInfo info;
        synchronized (this) {
            info = groupRow(msg);
            info.status = MyMessageInfo.Status.SENDED;
        }
        saveMyMessage(info);
    }

    @CoreEvent(value = IImDbClient.class)
    public void onQueryCountOfGroupUnreadMsg(boolean success, long groupId, long folderId, long count) {
        if (!success) {
            return;
        }
        MyMessageInfo info;
        synchronized (this) {
            info = findMyMessage(MessageType.GroupMsg, 0, groupId, folderId);
            info.unReadCount = (int) count;
        }
        saveMyMessage(info);
    }

    @Override
    public void queryAllMineMessages() {
        List<MyMessageInfo> list;
        synchronized (this) {
            list = new ArrayList<>(myMessages);
        }
        notifyClients(IMineMessageClient.class, "onQueryAllMineMessageList", 0, list);
    }

    @Override
    public void querySayHelloList() {
        List<MyMessageInfo> list = new ArrayList<>();
        synchronized (this) {
            for (MyMessageInfo info : myMessages) {
                if (info.msgType == MessageType.SayHello || info.msgType == MessageType.Stranger) {
                    list.add(info);
                }
            }
        }
        notifyClients(IMineMessageClient.class, "onQueryAllMineSayHelloList", 0, list);
    }

    @Override
    public void updateSayHelloList(List<MyMessageInfo> sayHelloList) {
        mineMsgDao.batchSaveMyMessages(sayHelloList).subscribe(Functions.emptyConsumer(), logError("updateSayHelloList"));
    }

    @Override
    public void deleteMineMessage(final long id) {
        synchronized (this) {
            myMessages.remove(findMyMessageById(id));
        }
        mineMsgDao.deleteMyMessageById(id).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer count) throws Exception {
                notifyClients(IMineMessageClient.class, "onDeleteMineMessage", 0, id);
                refreshUnreadCount();
            }
        }, logError("deleteMyMessageById"));
    }

    /**
     * 清空一个会话的消息：1v1与群消息标为删除，系统消息全部删除，会话留在列表中
     */
    @Override
    public void clearMineMessage(long id) {
        MyMessageInfo info = findMyMessageById(id);
        if (info == null) {
            return;
        }
        if (info.msgType == MessageType.GroupMsg) {
            CoreFactory.getCore(GroupMsgCore.class).deleteAllGroupMsg(info.senderGid, info.senderFid);
        } else if (info.msgType == MessageType.SysMsg) {
            long[] ids;
            synchronized (this) {
                ids = new long[sysMessages.size()];
                for (int i = 0; i < ids.length; i++) {
                    ids[i] = sysMessages.get(i).id;
                }
            }
            deleteSysMessages(ids);
        } else {
            mineMsgDao.batchDelete1v1AllMsg(Collections.singletonList(info)).subscribe(Functions.emptyConsumer(), logError("batchDelete1v1AllMsg"));
        }
        synchronized (this) {
            info.msgText = "";
            info.msgOwnerName = null;
            info.unReadCount = 0;
        }
        saveMyMessage(info);
    }

    @Override
    public void clearUnReadCount(long id) {
        mineMsgDao.clearMyMessageUnReadCount(id).subscribe(new Consumer<MyMessageInfo>() {
            @Override
            public void accept(@NonNull MyMessageInfo cleared) throws Exception {
                MyMessageInfo info = findMyMessageById(cleared.id);
                if (info != null) {
                    synchronized (MyMessageCoreImpl.this) {
                        info.unReadCount = 0;
                        info.status = MyMessageInfo.Status.READED;
                    }
                }
                notifyMessageChanged();
            }
        }, logError("clearMyMessageUnReadCount"));
    }

    @Override
    public List<Long> getUidsWithoutInfo(List<MyMessageInfo> myMessageList) {
        List<Long> uids = new ArrayList<>();
        for (MyMessageInfo info : myMessageList) {
            if (info.msgType != MessageType.GroupMsg && info.msgType != MessageType.SysMsg
                    && (info.senderName == null || info.senderName.isEmpty())) {
                uids.add(info.senderUid);
            }
        }
        return uids;
    }

    /**
     * 入口未读数：好友、群与系统消息为强提醒，打招呼与陌生人为弱提醒
     */
    @Override
    public void refreshUnreadCount() {
        int strongCount = 0;
        int weakCount = 0;
        synchronized (this) {
            for (MyMessageInfo info : myMessages) {
                if (info.msgType == MessageType.SayHello || info.msgType == MessageType.Stranger) {
                    weakCount += info.unReadCount;
                } else {
                    strongCount += info.unReadCount;
                }
            }
        }
        notifyClients(IMineMessageClient.class, "onNewUnreadMsgEntranceCount", strongCount, weakCount);
    }

    @Override
    public synchronized boolean hasUnreadMessages() {
        for (MyMessageInfo info : myMessages) {
            if (info.unReadCount > 0) {
                return true;
            }
        }
        return unreadFlag;
    }

    @Override
    public synchronized void setUnreadFlag(boolean hasUnread) {
        unreadFlag = hasUnread;
    }

    @Override
    public void notifyMessageChanged() {
        queryAllMineMessages();
        refreshUnreadCount();
    }

    @Override
    public void onChatPageResume() {
        refreshUnreadCount();
    }

    @Override
    public void notifyBlackListed(long uid) {
        synchronized (this) {
            for (MyMessageInfo info : new ArrayList<>(myMessages)) {
                if (info.senderUid == uid && info.msgType != MessageType.SysMsg) {
                    myMessages.remove(info);
                }
            }
        }
        mineMsgDao.deleteMyMessagesBySenderUid(uid).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer count) throws Exception {
                notifyMessageChanged();
            }
        }, logError("deleteMyMessagesBySenderUid"));
    }

    // ---- 系统消息

    private static SysMessageInfo newSysMessage(MessageType type, long groupId, long folderId, long uid, String text) {
        SysMessageInfo info = new SysMessageInfo();
        info.msgType = type;
        info.senderGid = groupId;
        info.senderFid = folderId;
        info.senderUid = uid;
        info.msgText = text;
        info.sendTime = System.currentTimeMillis();
        info.status = SysMessageInfo.SysMsgStatus.UNPASS;
        return info;
    }

    /**
     * 好友请求按uid，群邀请按群与子群，入群申请按群与申请人
     */
    private synchronized SysMessageInfo findSysMessage(MessageType type, long groupId, long folderId, long uid) {
        for (SysMessageInfo info : sysMessages) {
            if (info.msgType != type) {
                continue;
            }
            if ((type == MessageType.AddFriend && info.senderUid == uid)
                    || (type == MessageType.AddGroup && info.senderGid == groupId && info.senderFid == folderId)
                    || (type == MessageType.AddReceiveGroup && info.senderGid == groupId && info.senderUid == uid)) {
                return info;
            }
        }
        return null;
    }

    private void addSysMessages(final List<SysMessageInfo> added) {
        if (added.isEmpty()) {
            return;
        }
        synchronized (this) {
            // 先入缓存：保存完成前到来的同一请求（服务器每次带全部请求）按缓存查重
            sysMessages.addAll(added);
        }
        mineMsgDao.batchSaveSysMessages(added).subscribe(new Consumer<List<SysMessageInfo>>() {
            @Override
            public void accept(@NonNull List<SysMessageInfo> saved) throws Exception {
                MyMessageInfo sysRow;
                synchronized (MyMessageCoreImpl.this) {
                    // 保存期间缓存可能已从数据库重新载入
                    for (SysMessageInfo info : saved) {
                        if (!sysMessages.contains(info)) {
                            sysMessages.add(info);
                        }
                    }
                    SysMessageInfo last = saved.get(saved.size() - 1);
                    sysRow = findMyMessage(MessageType.SysMsg, MyMessageInfo.SYSMSG_ID_VALUE, 0, 0);
                    sysRow.unReadCount += saved.size();
                    sysRow.msgText = last.msgText;
                    sysRow.sendTime = last.sendTime;
                    sysRow.status = MyMessageInfo.Status.UNREAD;
                }
                querySysMessageList();
                saveMyMessage(sysRow);
            }
        }, logError("batchSaveSysMessages"));
    }

    private void updateSysStatus(final SysMessageInfo info) {
        if (info == null) {
            return;
        }
        info.status = SysMessageInfo.SysMsgStatus.PASSED;
        mineMsgDao.updateSysMessageStatus(info.id, info.status).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer count) throws Exception {
                notifyClients(IMineMessageClient.class, "onUpdateSysMessageStatus", 0, info.id, info.status);
            }
        }, logError("updateSysMessageStatus"));
    }

    @Override
    public void querySysMessageList() {
        List<SysMessageInfo> list;
        synchronized (this) {
            // 交出副本：界面会改写收到的对象
            list = new ArrayList<>();
            for (SysMessageInfo info : sysMessages) {
                list.add(info.copy());
            }
        }
        notifyClients(IMineMessageClient.class, "onQuerySysMessageList", 0, list);
    }

    /**
     * 打开系统消息列表后，系统消息入口的未读数清零
     */
    @Override
    public void openSysMessageList(long[] ids) {
        MyMessageInfo sysRow;
        synchronized (this) {
            sysRow = findMyMessage(MessageType.SysMsg, MyMessageInfo.SYSMSG_ID_VALUE, 0, 0);
            sysRow.unReadCount = 0;
            sysRow.status = MyMessageInfo.Status.READED;
        }
        saveMyMessage(sysRow);
    }

    @Override
    public void deleteSysMessage(final long id) {
        synchronized (this) {
            for (SysMessageInfo info : sysMessages) {
                if (info.id == id) {
                    sysMessages.remove(info);
                    break;
                }
            }
        }
        mineMsgDao.deleteSysMessageById(id).subscribe(new Consumer<Integer>() {
            @Override
            public void accept(@NonNull Integer count) throws Exception {
                notifyClients(IMineMessageClient.class, "onDeleteSysMessage", 0, id);
            }
        }, logError("deleteSysMessageById"));
    }

    @Override
    public void deleteSysMessages(long[] ids) {
        for (long id : ids) {
            deleteSysMessage(id);
        }
    }

    /**
     * 用户资料到来时，还没有名字的会话行与请求行取其昵称
     */
    @CoreEvent(value = IImFriendClient.class)
    public void onRequestImDetailUserInfo(ImFriendInfo friendInfo, CoreError error) {
        if (friendInfo == null || TextUtils.isEmpty(friendInfo.nickName)) {
            return;
        }
        List<MyMessageInfo> named = new ArrayList<>();
        List<SysMessageInfo> namedSys = new ArrayList<>();
        synchronized (this) {
            for (MyMessageInfo info : myMessages) {
                if (info.senderUid == friendInfo.id && info.msgType != MessageType.GroupMsg && info.msgType != MessageType.SysMsg
                        && TextUtils.isEmpty(info.senderName)) {
                    info.senderName = friendInfo.nickName;
                    named.add(info);
                }
            }
            for (SysMessageInfo info : sysMessages) {
                if (info.senderUid == friendInfo.id && info.msgType != MessageType.AddGroup && TextUtils.isEmpty(info.senderName)) {
                    info.senderName = friendInfo.nickName;
                    namedSys.add(info);
                }
            }
        }
        for (MyMessageInfo info : named) {
            saveMyMessage(info);
        }
        saveNamedSysMessages(namedSys);
    }

    /**
     * 群资料到来时，还没有名字的入群邀请行取群名与群头像
     */
    @CoreEvent(value = IImGroupClient.class)
    public void onRequestDetailGroupInfo(List<ImGroupInfo> groupList, CoreError error) {
        List<SysMessageInfo> namedSys = new ArrayList<>();
        synchronized (this) {
            for (ImGroupInfo group : groupList) {
                for (SysMessageInfo info : sysMessages) {
                    if (info.msgType == MessageType.AddGroup && info.senderGid == group.groupId && TextUtils.isEmpty(info.senderName)) {
                        info.senderName = group.groupName;
                        info.senderPhotoUrl = group.logoUrl;
                        namedSys.add(info);
                    }
                }
            }
        }
        saveNamedSysMessages(namedSys);
    }

    private void saveNamedSysMessages(List<SysMessageInfo> namedSys) {
        if (namedSys.isEmpty()) {
            return;
        }
        mineMsgDao.batchSaveSysMessages(namedSys).subscribe(new Consumer<List<SysMessageInfo>>() {
            @Override
            public void accept(@NonNull List<SysMessageInfo> saved) throws Exception {
                querySysMessageList();
            }
        }, logError("batchSaveSysMessages"));
    }

    @Override
    public void onJoinGroupRequestApproved(long groupId, long uid) {
        updateSysStatus(findSysMessage(MessageType.AddReceiveGroup, groupId, 0, uid));
    }

    // ---- 链接安全与消息设置

    /**
     * https为安全，http需确认，其他协议为危险；首次得知某链接的等级时通知
     */
    @Override
    public int getUrlSafetyLevel(String url) {
        Integer known = urlSafetyLevels.get(String.valueOf(url));
        if (known != null) {
            return known;
        }
        String scheme = url == null ? null : Uri.parse(url.contains("://") ? url : "http://" + url).getScheme();
        int level = "https".equalsIgnoreCase(scheme) ? 0 : "http".equalsIgnoreCase(scheme) ? 1 : 2;
        urlSafetyLevels.put(String.valueOf(url), level);
        notifyClients(IMineMessageClient.class, "onQuerySecureWap", level);
        return level;
    }

    private static String settingKey(String key) {
        return key + "_" + LoginUtil.getUid();
    }

    @Override
    public boolean getUserMsgSetting(String key) {
        return PrefHelper.getDefault().getBoolean(settingKey(key), true);
    }

    @Override
    public void saveUserMsgSetting(String key, boolean value) {
        PrefHelper.getDefault().putBoolean(settingKey(key), value);
    }

    @Override
    public void setUserMsgSetting(int taskId, String key, boolean value) {
        saveUserMsgSetting(key, value);
        notifyClients(IMineMessageClient.class, "onUpdateUserMsgSettingState", taskId, LoginUtil.getUid(), 0);
    }

    // ---- 缓存（按消息类型名）

    @Override
    public synchronized void clearCache() {
        myMessages.clear();
        sysMessages.clear();
    }

    @Override
    public synchronized void removeCacheEntry(String key) {
        for (MyMessageInfo info : new ArrayList<>(myMessages)) {
            if (info.msgType.name().equals(key)) {
                myMessages.remove(info);
            }
        }
    }

    @Override
    public synchronized Map<String, Integer> getCacheCounts() {
        Map<String, Integer> counts = new HashMap<>();
        for (MyMessageInfo info : myMessages) {
            Integer count = counts.get(info.msgType.name());
            counts.put(info.msgType.name(), count == null ? 1 : count + 1);
        }
        counts.put(MessageType.SysMsg.name() + "List", sysMessages.size());
        return counts;
    }
}
