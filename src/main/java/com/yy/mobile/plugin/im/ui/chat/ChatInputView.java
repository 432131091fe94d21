/*
 * Calls the PaoSao chat fragment makes on the screen hosting it.
 */
package com.yy.mobile.plugin.im.ui.chat;

/**
 * 承载 ChatPaoSaoFragment 的宿主界面
 */
public interface ChatInputView {

    boolean isInputEnabled();

    void initHost();

    void setTitle(String title);
}
