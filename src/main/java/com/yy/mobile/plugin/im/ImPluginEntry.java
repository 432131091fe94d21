package com.yy.mobile.plugin.im;

import com.yy.mobile.plugin.im.core.ImCoreManager;

/**
 * 插件入口：宿主加载插件后调用一次
 */
public class ImPluginEntry {

    public static void init() {
        ImCoreManager.init();
        //IM登录跟随宿主登录，登录core需在宿主登录前创建
        ImCoreManager.getImCoreSingleton();
    }
}
