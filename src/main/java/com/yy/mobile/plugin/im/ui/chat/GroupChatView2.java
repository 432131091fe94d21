/*
 * Lists the calls the photo viewer's presenter makes on its screen: the context, the image paths
 * with the page to open, and the group name.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.content.Context;

import java.util.ArrayList;

/**
 * 图片浏览界面：PhotoViewPagerDisplayPresenter 通过它更新界面（实现为 PhotoViewPagerDisplayActivity）
 */
public interface GroupChatView2 {

    Context getContext();

    void showImagePaths(ArrayList<String> paths, int index);

    void showGroupName(String name);
}
