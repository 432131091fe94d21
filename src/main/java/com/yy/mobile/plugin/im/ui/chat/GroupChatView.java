/*
 * Adds the group chat calls on top of ChatView: setting the title text, and showing and hiding a
 * loading state.
 */
package com.yy.mobile.plugin.im.ui.chat;

import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;

/**
 * 群聊界面：GroupChatPresenter 通过它更新界面（GroupChatActivity、GroupChatPaoSaoFragment）
 */
public interface GroupChatView extends ChatView<ImGroupMsgInfo> {

    void setTitleText(String titleText);

    void showLoading();

    void hideStatus();
}
