/*
 * Runs one group chat identified by groupId and folderId. The constructor reads the ids,
 * subscribes to history and send-result events on the main thread and requests the first history
 * page. History pages are prepended to the adapter, and live messages are appended and marked
 * read. A send adds a SENDING entry that the send-result event later marks sent or failed. Senders
 * with no nickname who are unknown to the adapter trigger a user-info request tagged with a fixed
 * context map, and only answers with that tag are merged.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.os.Bundle;
import android.text.TextUtils;

import com.yy.mobile.EventCenter;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.GroupMsgCore;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.IImGroupMsgClient;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.plugin.im.core.event.GroupMessageEvent;
import com.yy.mobile.plugin.im.core.event.GroupMsgListEventArgs;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.statistic.IHiidoStatisticCore;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 群聊业务逻辑：发送、接收、历史、重发、删除与清空
 */
public class GroupChatPresenter extends ImChatPresenter<ImGroupMsgInfo> {

    private static final String TAG = "GroupChatPresenter";

    private GroupChatView view;

    private long groupId;

    private long folderId;

    /**
     * Filled in the constructor; release disposes each subscription.
     */
    private final List<Disposable> subscriptions = new ArrayList<>();

    // 请求非好友发送者资料时的标记，用来认出自己的回包
    private static final long SENDER_INFO_KEY = 5394247L;

    /**
     * Sent with every sender-info request. The answer handler accepts only a context whose
     * SENDER_INFO_KEY entry equals TAG.
     */
    private final Map<Long, String> senderInfoContext = Collections.singletonMap(SENDER_INFO_KEY, TAG);

    public GroupChatPresenter(GroupChatView view, Bundle bundle) {
        super(view);
        this.view = view;
        // Activity extras carry the ids at the top level; the PaoSao fragment's arguments carry
        // only the group id, which is then also the folder id.
        if (bundle != null) {
            // With a null bundle both ids stay 0, and the history request below still goes out
            // with them.
            groupId = bundle.getLong("group_info_group_id", 0L);
            folderId = bundle.getLong("group_info_folder_id", groupId);
        }
        // Subscribing first means the listener is in place for the answer to the query below.
        subscribeEvents();
        // Timestamp and seq id 0 are the start bounds, the same ones onMessageClick uses when no
        // message is loaded.
        CoreFactory.getCore(GroupMsgCore.class).queryHistoryGroupMsg(groupId, folderId, 0L, 0L, PAGE_SIZE);
    }

    private void subscribeEvents() {
        subscriptions.add(EventCenter.getDefault().register(GroupMsgListEventArgs.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupMsgListEventArgs>() {
                    @Override
                    public void accept(@NonNull GroupMsgListEventArgs event) {
                        // Events for other groups or folders are dropped.
                        if (event.getGroupId() == groupId && event.getSubGroupId() == folderId) {
                            onHistoryLoaded(event.getMsgList());
                        }
                    }
                }, Functions.ERROR_CONSUMER));
        // The send result carries the folder id in its seq id slot.
        subscriptions.add(EventCenter.getDefault().register(GroupMessageEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GroupMessageEvent>() {
                    @Override
                    public void accept(@NonNull GroupMessageEvent event) {
                        if (event.getGroupId() == groupId && event.getSeqId() == folderId) {
                            onSendResult(event.getMessage());
                        }
                    }
                }, Functions.ERROR_CONSUMER));
    }

    private void onHistoryLoaded(List<ImGroupMsgInfo> msgList) {
        ChatAdapter<ImGroupMsgInfo> adapter = view.getChatAdapter();
        if (adapter == null) {
            return;
        }
        // A null or empty page reports no more history, with a loaded size of 0.
        if (msgList == null || msgList.isEmpty()) {
            view.onRefreshCompleted(true, msgList, 0);
            return;
        }
        // The adapter, the sender lookup and the view all receive this copy.
        List<ImGroupMsgInfo> loaded = new ArrayList<>(msgList);
        adapter.prependMessages(loaded);
        requestSenderInfos(loaded);
        view.onRefreshCompleted(false, loaded, loaded.size());
    }

    private void onSendResult(ImGroupMsgInfo msgInfo) {
        ChatAdapter<ImGroupMsgInfo> adapter = view.getChatAdapter();
        if (adapter == null || msgInfo == null) {
            return;
        }
        // The entry is matched by seq id and folder id to the one added as SENDING in
        // sendGroupMessage.
        if (msgInfo.sendType == ImGroupMsgInfo.GroupMsgSendCode.SEND_SUCCESS) {
            adapter.updateGroupMsgSent(msgInfo.getSeqId(), msgInfo.folderId, msgInfo.timeStamp);
        } else {
            adapter.markGroupMsgFailed(msgInfo.getSeqId(), msgInfo.folderId, msgInfo.groupId);
        }
    }

    @CoreEvent(value = IImGroupMsgClient.class)
    public void onRecvGChatMsg2(long groupId, long folderId, List<ImGroupMsgInfo> msgList) {
        // Drops messages for other chats and any that arrive while there is no adapter.
        if (groupId != this.groupId || folderId != this.folderId || view.getChatAdapter() == null) {
            return;
        }
        view.getChatAdapter().appendMessages(new ArrayList<>(msgList));
        requestSenderInfos(msgList);
        // Scrolls to getCount(), one past the last index, then marks this chat's messages read.
        view.scrollToPosition(view.getChatAdapter().getCount());
        CoreFactory.getCore(GroupMsgCore.class).markAllGroupMsgRead(groupId, folderId);
    }

    /**
     * 没有昵称（不是好友）的发送者：向好友core请求资料，回包交给adapter显示名字
     */
    private void requestSenderInfos(List<ImGroupMsgInfo> msgList) {
        List<Long> uids = new ArrayList<>();
        for (ImGroupMsgInfo msg : msgList) {
            // Example: three messages from uid 5 without a nickname and one from uid 7 with a
            // nickname request [5] only; contains skips duplicates. Callers check the adapter
            // first, since it is used here without a null check.
            if (TextUtils.isEmpty(msg.nickName) && view.getChatAdapter().getFriendInfo(msg.sendUid) == null
                    && !uids.contains(msg.sendUid)) {
                uids.add(msg.sendUid);
            }
        }
        if (!uids.isEmpty()) {
            CoreFactory.getCore(IImFriendCore.class).requestBaseUserInfoList(uids, senderInfoContext);
        }
    }

    @CoreEvent(value = IImFriendClient.class)
    public void onRequestImBaseUserInfo(List<ImFriendInfo> userList, Map<Long, String> context, CoreError error) {
        // Ignores answers that carry an error, lack the tag, or arrive after the adapter is gone.
        if (error == null && context != null && TAG.equals(context.get(SENDER_INFO_KEY)) && view.getChatAdapter() != null) {
            view.getChatAdapter().addFriendInfos(userList);
            view.getChatAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public boolean canSendMessage(String text) {
        // Sending happens as a side effect of a passing check, so callers must not send again.
        if (super.canSendMessage(text)) {
            sendGroupMessage(text);
            return true;
        }
        return false;
    }

    private void sendGroupMessage(String text) {
        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "SendGroupMessage");
        // A null own user info sends an empty nickname.
        String nickName = myUserInfo == null ? "" : myUserInfo.nickName;
        ImGroupMsgInfo info = CoreFactory.getCore(GroupMsgCore.class).sendGroupMsg(groupId, folderId, text, nickName);
        // Shown at once as SENDING; onSendResult later changes the state.
        info.sendType = ImGroupMsgInfo.SENDING;
        view.getChatAdapter().addOrUpdateMessage(info);
        view.scrollToPosition(view.getChatAdapter().getCount());
    }

    /**
     * 加载更早的消息：以最早一条的时间为界
     */
    @Override
    public void onMessageClick(ImGroupMsgInfo oldest, int count) {
        // With no oldest message, the bounds are 0 and 0, the same as the first query.
        long lastTimeStamp = oldest == null ? 0L : oldest.timeStamp;
        long seqId = oldest == null ? 0L : oldest.getSeqId();
        CoreFactory.getCore(GroupMsgCore.class).queryHistoryGroupMsg(groupId, folderId, lastTimeStamp, seqId, count);
    }

    /**
     * 进入界面时显示群名，并把本群消息全部标为已读
     */
    public void subscribeGroup() {
        view.setTitleText(getGroupName());
        CoreFactory.getCore(GroupMsgCore.class).markAllGroupMsgRead(groupId, folderId);
    }

    /**
     * 重发：去掉失败的那条，再以同样的文字发一条
     */
    public void handleMessageText(ImGroupMsgInfo msgInfo) {
        // If the text cannot be sent, the failed entry stays. Otherwise the new copy is already on
        // its way before the old entry is removed from the adapter and the store.
        if (!canSendMessage(msgInfo.msgText)) {
            return;
        }
        view.getChatAdapter().removeMessage(msgInfo);
        CoreFactory.getCore(GroupMsgCore.class).deleteGroupMsg(msgInfo);
    }

    public String getGroupName() {
        ImGroupInfo info = CoreFactory.getCore(IImGroupCore.class).getGroupInfo(groupId, folderId);
        if (info == null) {
            return "";
        }
        // A folder shows its folder name, otherwise the group name is shown; an unknown group
        // gives an empty title.
        return info.isFolder() ? info.folderName : info.groupName;
    }

    /**
     * 标题栏右侧按钮：打开群资料
     */
    public void loadSysMessages() {
        ImNavigationUtils.toGroupDetailInfo(view.getContext(), groupId, folderId, 0, 0, 0, 0, null, 0);
    }

    public void deleteMessage(ImGroupMsgInfo msgInfo) {
        CoreFactory.getCore(GroupMsgCore.class).deleteGroupMsg(msgInfo);
    }

    public void clearGroupMessages(long groupId, long folderId) {
        // Uses the ids passed in, not this presenter's fields.
        CoreFactory.getCore(GroupMsgCore.class).deleteAllGroupMsg(groupId, folderId);
    }

    @Override
    public void release() {
        // Disposing stops the event listeners, so no history or send event reaches the view after
        // release.
        for (Disposable subscription : subscriptions) {
            subscription.dispose();
        }
        Logger.info(TAG, "release group chat " + groupId + "/" + folderId);
        super.release();
    }
}
