/*
 * Adds the private-chat calls on top of ChatView for one-to-one messages. They cover focus,
 * handler and dialog manager, the title and header, location, reply tip, avatar, action and
 * concern buttons, and plain-text toasts.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.os.Handler;
import android.view.View;

import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;

/**
 * 私信界面：PersonalChatPresenter 通过它更新界面（实现为 PersonalChatActivity）
 */
public interface ChatView2 extends ChatView<Im1v1MsgInfo> {

    boolean isResumed();

    DialogLinkManager getDialogLinkManager();

    View getCurrentFocus();

    Handler getHandler();

    void toast(String text);

    void setTitleText(String name);

    void setHeaderVisible(boolean visible);

    void setLocation(String location);

    void showReplyTipPopup();

    void setAvatarVisibility(int visibility);

    void scrollToBottomIfLast();

    void setActionsEnabled(boolean enabled);

    void setConcernVisible(boolean visible);
}
