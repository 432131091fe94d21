/*
 * Lists the calls a chat presenter makes to update a chat screen for message type T: scrolling and
 * adapter access, history refresh results, friend and channel info, login and network state,
 * unread count, toasts and closing.
 */
package com.yy.mobile.plugin.im.ui.chat;

import com.yy.mobile.plugin.im.core.IImLoginClient;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.ui.BaseView;

import java.util.List;

/**
 * 聊天界面：ImChatPresenter 通过它更新界面（实现为 ChatActivity）
 */
public interface ChatView<T extends ImMsgInfo> extends BaseView {

    boolean isChatActive();

    void scrollToPosition(int position);

    ChatAdapter<T> getChatAdapter();

    /**
     * noMoreHistory true means history is exhausted. hopeSize is the number of messages just
     * loaded, e.g. 0 for an empty page.
     */
    void onRefreshCompleted(boolean noMoreHistory, List<T> messageList, long hopeSize);

    void setChannelIndicator(boolean show, String channelName);

    void updateFriendInfo(ImFriendInfo buddyInfo);

    void refreshAdapter();

    void onImStateChanged(boolean living, IImLoginClient.ImState imState);

    void updateNetworkStatus(boolean living, boolean isAvailable);

    void onUnreadCountChanged(int count);

    void toast(int stringRes);

    void finish();
}
