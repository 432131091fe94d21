/*
 * Registers the IM core implementations and an IM message API, then waits for an ImEvent. Each
 * ImEvent received preloads the cores and starts the IM SDK. When setting up the SDK it builds a
 * log directory under the app data directory, a version string and a channel code, and passes them
 * to the wrapper. The IImCore core is registered with the other cores but preloaded only after the
 * SDK has been initialized.
 */
package com.yy.mobile.plugin.im.core;

import android.content.Context;

import com.yy.mobile.EventCenter;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.event.ImEvent;
import com.yy.mobile.plugin.im.core.foundation.CommonConfig;
import com.yy.mobile.plugin.im.core.foundation.CommonConfigImpl;
import com.yy.mobile.plugin.im.core.foundation.DirectSeedingRoomStatusCore;
import com.yy.mobile.plugin.im.core.paosao.ImPaoSaoGroupMsgCoreImpl;
import com.yy.mobile.plugin.im.core.paosao.ImRecvCore;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCore;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCoreImpl;
import com.yy.mobile.plugin.im.core.sdkwrapper.ImSdkWrapper;
import com.yy.mobile.rapidboot.BootTracer;
import com.yy.mobile.util.AppVersionUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.ILiveImMsgApi;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.db.DbManager;
import com.garvato.core.foundation.IDirectSeedingRoomStatusCore;
import com.garvato.core.im.IImCore;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.io.File;

public class ImCoreManager {

    private static final String TAG = "ImCoreManager";

    public static void init() {
        //注册core与api，收到ImEvent后预加载core并初始化IM sdk
        registerCores();
        registerApis();
        // The handler runs once for each ImEvent delivered, so every later event repeats the
        // preload and the SDK initialization.
        EventCenter.getInstance().register(ImEvent.class).subscribe(new Consumer<ImEvent>() {
            @Override
            public void accept(@NonNull ImEvent imEvent) {
                // The begin and end tracer marks bracket both preloading and SDK setup, so the
                // "ImGetCore" span covers them together.
                BootTracer.tracer.begin("ImGetCore");
                preloadCores();
                initSdk();
                BootTracer.tracer.end("ImGetCore");
            }
        });
    }

    private static void registerCores() {
        CoreFactory.register(IImFriendCore.class, ImFriendCoreImpl.class);
        CoreFactory.register(IImGroupCore.class, ImGroupCoreImpl.class);
        CoreFactory.register(IImDbCore.class, ImDb.class);
        CoreFactory.register(IImBlackListCore.class, ImBlackListCoreImpl.class);
        CoreFactory.register(IMineMessageCore.class, MyMessageCoreImpl.class);
        CoreFactory.register(ImLoginService.class, ImLoginCore.class);
        CoreFactory.register(ISayHelloCore.class, Im1v1CoreImpl.class);
        CoreFactory.register(GroupMsgCore.class, GroupMsgCoreImpl.class);
        CoreFactory.register(CommonConfig.class, CommonConfigImpl.class);
        CoreFactory.register(IDirectSeedingRoomStatusCore.class, DirectSeedingRoomStatusCore.class);

        // The database is initialized with the application context before CommonConfig is first
        // requested on the next line, and before IImCore is registered.
        DbManager.init(AppConfig.getInstance().getContext());
        CoreFactory.get(CommonConfig.class);

        // IImCore is left out of preloadCores; initSdk preloads it only after the SDK wrapper has
        // been initialized.
        CoreFactory.register(IImCore.class, ImCoreImpl.class);

        //register paosao classes
        {
            CoreFactory.register(PaoSaoRedPacketCore.class, PaoSaoRedPacketCoreImpl.class);
            CoreFactory.register(ImRecvCore.class, ImPaoSaoGroupMsgCoreImpl.class);
        }
    }

    private static void registerApis() {
        CoreApiManager.getInstance().putApi(ILiveImMsgApi.class, new LiveImMsgApiImpl());
    }

    private static void preloadCores() {
        CoreFactory.get(IImFriendCore.class);//好友信息相关
        CoreFactory.get(IImBlackListCore.class);//黑名单
        CoreFactory.get(CommonConfig.class);//基本配置
        CoreFactory.get(IImGroupCore.class);//群组信息
        CoreFactory.get(IMineMessageCore.class);
        CoreFactory.get(ISayHelloCore.class);//打招呼的core
        CoreFactory.get(GroupMsgCore.class);

        CoreFactory.get(PaoSaoRedPacketCore.class);//红包Core
        CoreFactory.get(ImRecvCore.class);
        CoreFactory.get(IDirectSeedingRoomStatusCore.class);
    }

    /**
     * The method is synchronized on the class, so concurrent callers go through CoreFactory.get
     * one at a time.
     */
    public static synchronized ImLoginService getImCoreSingleton() {
        return CoreFactory.get(ImLoginService.class);
    }

    private static void initSdk() {
        Logger.info(TAG, "initImModule");
        Context context = AppConfig.getInstance().getContext();
        // The version string is the fixed prefix followed by the app's version name.
        String sdkVersion = "yymand" + AppVersionUtils.get(context).getVersionName();
        String logPath = "";
        // getSdkLogPath is called twice here, and each call may create the directory. When the
        // data directory is null, logPath stays the empty string.
        if (getSdkLogPath() != null) {
            logPath = new String(getSdkLogPath());
            Logger.info("SdkAdapter", "im sdk log path = " + logPath);
        }
        String channelCode = "";
        // A failure while reading the channel is logged and leaves channelCode empty, so SDK setup
        // still goes ahead.
        try {
            channelCode = AppVersionUtils.get(context).getChannel();
        } catch (Throwable e) {
            Logger.error("SdkAdapter", e);
        }

        String channel = "yymand";
        ImSdkWrapper.ImSdkWrapperHolder.getInstance().initialize(logPath, channel, sdkVersion, channelCode);
        // This preload runs after initialize returns, so IImCore is created only once the SDK has
        // its log path and version.
        ICoreManagerBase.preloadCore(IImCore.class);
    }

    /**
     * Returns the absolute path of the "sdklog" directory under the data directory, encoded with
     * the platform default charset. It returns null when there is no data directory, and it
     * creates the directory when it is missing, ignoring the result of mkdirs.
     */
    private static byte[] getSdkLogPath() {
        File dataDir = AppConfig.getInstance().getDataDir();
        if (dataDir == null) {
            return null;
        }
        File file = new File(dataDir, "sdklog");
        if (!file.exists()) {
            file.mkdirs();
        }
        String absolutePath = file.getAbsolutePath();
        if (absolutePath != null) {
            return absolutePath.getBytes();
        }
        return null;
    }

}
