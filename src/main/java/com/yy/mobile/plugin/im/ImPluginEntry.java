/*
 * Sets up the IM plug-in once, in order: the core managers, then the IM core singleton, then two
 * JavaScript API modules registered under the names UiModule and DataModule.
 */
package com.yy.mobile.plugin.im;

import com.yy.mobile.plugin.im.core.ImCoreManager;
import com.yy.mobile.plugin.im.ui.utils.js.apimodule.ChatLaunchApi;
import com.yy.mobile.plugin.im.ui.utils.js.apimodule.FriendQueryApi;
import com.yy.mobile.util.javascript.apiModule.ApiModuleManager;

/**
 * 插件入口：宿主加载插件后调用一次
 */
public class ImPluginEntry {

    public static void init() {
        ImCoreManager.init();
        //IM登录跟随宿主登录，登录core需在宿主登录前创建
        ImCoreManager.getImCoreSingleton();
        //注册给网页调用的js接口
        ApiModuleManager.register("UiModule", new ChatLaunchApi().getApiMethods());
        ApiModuleManager.register("DataModule", new FriendQueryApi().getApiMethods());
    }
}
