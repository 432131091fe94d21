package com.im.core;

import android.content.Context;

import com.duowan.mobile.utils.Logger;
import com.im.dispatch.SystemModule;
import com.im.module.ImChunkListener;
import com.im.module.ImModuleContext;
import com.im.module.ImModuleImpl;
import com.im.protobase.ImRequest;

/**
 * Owns the three modules and the native bridge. Requests go out as
 * jni.ImSdk.sendRequest(modType, reqType, body); answers come back through onChunk(modType,
 * respType, body) to the module of that modType: 0 system, 100 IM, 3 notify. Without native
 * support there is no bridge and requests are dropped.
 */
public class ImSdkCore implements ImChunkListener {
    public static final int MOD_SYSTEM = 0;
    public static final int MOD_NOTIFY = 3;
    public static final int MOD_IM = 100;

    private com.im.jni.ImSdk nativeSdk;
    private final SystemModule systemModule;
    private final ImModuleImpl requestSender;
    private final ImModuleImpl notifier;
    private Context context;
    private byte[] buffer;
    private byte[] token;
    private int mode;
    private String account;

    public ImSdkCore(boolean loadLib) {
        systemModule = new SystemModule(this);
        requestSender = new ImModuleContext(this);
        notifier = new ImModuleImpl(this) {
            {
                dataCallback = new com.im.dispatch2.MessageDispatcher(this);
            }
        };
        if (loadLib) {
            nativeSdk = new com.im.jni.ImSdk(this);
        }
    }

    public void send(ImRequest req) {
        if (nativeSdk == null) {
            Logger.warn("ImModule", "no native support, request dropped: reqType=" + req.getReqType());
            return;
        }
        com.im.jni.ImSdk.sendRequest(req.getModType(), req.getReqType(), req.encode());
    }

    @Override
    public void onChunk(int modType, int respType, byte[] data) {
        ImModuleImpl module = modType == MOD_SYSTEM ? systemModule
                : modType == MOD_IM ? requestSender
                : modType == MOD_NOTIFY ? notifier : null;
        if (module == null) {
            Logger.warn("ImModule", "invalid module = " + modType);
            return;
        }
        module.deliverData(0, respType, data);
    }

    /** Nothing in this layer sets a flag. */
    public Boolean getFlag(int id) {
        return null;
    }

    public SystemModule getSystemModule() {
        return systemModule;
    }

    public ImModuleImpl getRequestSender() {
        return requestSender;
    }

    public ImModuleImpl getNotifier() {
        return notifier;
    }

    public void initContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getToken() {
        return token;
    }

    public void setToken(byte[] token) {
        this.token = token;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** The system init request goes out before any sign-in, so it carries no uid. */
    public long getUid() {
        return 0;
    }

    /** The account holds the sdk version ImModuleManager.init was given. */
    public String getClientVersion() {
        return account;
    }
}
