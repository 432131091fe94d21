/*
 * Tracks the IM login state of one uid and drives the IM SDK's login and logout. The constructor
 * stores itself as the singleton, reads the uid from LoginUtil, and registers an auth listener and
 * imHandler. An auth login success goes through setLoginUid, which may disconnect and then calls
 * connect. connect passes auth credentials to ImLogin.login, and the SDK's status codes come back
 * to onIMStateChanged, which maps them to ImState values and client notifications. Static fields
 * keep the synced server time and an increasing local message sequence id for the whole process.
 */
package com.yy.mobile.plugin.im.core;

import android.os.Looper;
import android.util.Base64;

import com.im.outlet.ImModuleManager;
import com.im.outlet.login.ImLogin;
import com.yy.mobile.EventCenter;
import com.yy.mobile.YYHandler;
import com.yy.mobile.bizmodel.login.Account;
import com.yy.mobile.bizmodel.login.LoginStateType;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.model.action.UpdatePresenceAction;
import com.yy.mobile.model.store.HostState;
import com.yy.mobile.model.store.HostStore;
import com.yy.mobile.util.Base64Utils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefHelper;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.auth.LastLoginAccountInfo;
import com.garvato.core.im.event.ImLogoutEventArgs;
import com.garvato.core.user.UserInfo;

/**
 * Im Login层
 */
public class ImLoginCore extends AbstractBaseCore implements ImLoginService {

    private static final String TAG = "ImLoginCore";

    /**
     * Server time in seconds, compared against System.currentTimeMillis()/1000; 0 until the first
     * sync message arrives.
     */
    private static long serverTime = 0;
    /**
     * Local seconds minus server seconds, e.g. a local clock of 1000 and a server time of 990 give
     * 10.
     */
    public static long timeDiff = 0;
    private static long localSeqId = 0; //消息的seqid,使用服务器当前的时间作为初始值

    /**
     * Uid used for the IM login; set to 0 by disconnect and by kick-off.
     */
    private long myUid;
    /**
     * Changed only through setImState, so every change also notifies IImLoginClient listeners.
     */
    private IImLoginClient.ImState imState;

    private Object authListener;

    /**
     * 上一次使用的seqId
     */
    private static long previousSeqId = 0;

    /**
     * Called from the sync message handler; stores the server time and recomputes timeDiff from
     * the device clock at that moment.
     */
    private static void setServerTime(long time) {
        if(Logger.isLogLevelAboveVerbose()){}
        else{
            Logger.verbose(TAG, "onSyncServerTime serverTime = " + time);
        }
        serverTime = time;
        timeDiff = System.currentTimeMillis() / 1000L - time;
    }

    /**
     * Keeps the larger of the last local seq id and the server time, then clears localSeqId so the
     * next getLocalSeqId seeds again but never below that value; e.g. localSeqId 1050 and
     * serverTime 1000 give previousSeqId 1050.
     */
    public static void resetLocalSeqId() {
        previousSeqId = localSeqId >= serverTime ? localSeqId : serverTime;
        localSeqId = 0;
        Logger.info(TAG, "resetLocalSeqId,previous server time:" + serverTime + ",max localSeqId:" + localSeqId);
    }

    /**
     * Seeds lazily from the server time, or from device seconds when no sync has happened, then
     * raises the value to previousSeqId and returns it post-incremented. E.g. serverTime 0,
     * previousSeqId 1050 and clock 1000: it seeds 1000, raises to 1050, returns 1050, and the next
     * call returns 1051.
     */
    public static long getLocalSeqId() {
        if (localSeqId == 0) {
            localSeqId = serverTime;
            Logger.info(TAG, "getLocalSeqId, localSeqId = server time:" + localSeqId);
        }
        if (localSeqId <= 0) {
            localSeqId = System.currentTimeMillis() / 1000;
            Logger.info(TAG, "getLocalSeqId, localSeqId = System.currentTime:" + localSeqId);
        }

        localSeqId = localSeqId >= previousSeqId ? localSeqId : previousSeqId;
        return localSeqId++;
    }

    /**
     * 订阅IMsdk消息的listener
     */
    private YYHandler imHandler = new YYHandler(Looper.getMainLooper()) {

        // Each message id routes one SDK callback to a method here; the handler is built on the
        // main Looper.
        @YYHandler.MessageHandler(what = 30003)
        public void onSyncServerTime(long serverTime) {
            setServerTime(serverTime);
        }

        // 当前IMsdk登录状态
        @YYHandler.MessageHandler(what = 30001)
        public void onIMStateChanged(int state) {
            Logger.info(TAG, "onIMStateChanged state = " + state);

            // States not listed in the switch leave errorCode at 0 and reach the failure path with
            // code 0.
            int errorCode = 0;
            // Success and progress states set the state and return early; only the cases that
            // break reach the failure block. E.g. 1000403 sets errorCode 4000, the state becomes
            // Failed, and onImLoginFail receives CoreError(Im, 4000). State 201 keeps 201 as its
            // code.
            switch (state) {
                case 200:
                    Logger.info(TAG, "im login succeeded = " + myUid);
                    setImState(IImLoginClient.ImState.Logined);
                    notifyClients(IImLoginClient.class, "onImLoginSucceed", myUid);
                    return;
                case 202:
                    Logger.info(TAG, "im autologin succeeded " + myUid);
                    setImState(IImLoginClient.ImState.AutoRelogin);
                    notifyClients(IImLoginClient.class, "onImLoginSucceed", myUid);
                    return;
                case 1000403:
                    errorCode = 4000;
                    break;
                case 22:
                case 24:
                case 26:
                    setImState(IImLoginClient.ImState.Logining);
                    return;
                case 25:
                    setImState(IImLoginClient.ImState.TryAutoRelogin);
                    return;
                case 21:
                    setImState(IImLoginClient.ImState.Connecting);
                    return;
                case 0:
                case 23:
                    setImState(IImLoginClient.ImState.Disconnect);
                    return;
                case 27: //已经登录
                    Logger.info(TAG, "already login uid = " + myUid);
                    setImState(IImLoginClient.ImState.Logined);
                    notifyClients(IImLoginClient.class, "onImAlreadyLogin", myUid);
                    return;
                case 1: //被踢掉线
                    // getCurrentUid returns 0 after a kick-off until a new uid is set.
                    myUid = 0;
                    setImState(IImLoginClient.ImState.NotLogin);
                    notifyClients(IImLoginClient.class, "onImKickOff");
                    return;
                case 2:
                    errorCode = 1002;
                    break;
                case 201:
                    errorCode = 201;
                    break;
                case 1000508:
                    errorCode = 4001;
                    break;
                case 1100001:
                    errorCode = 4002;
                    break;
                default:
                    break;
            }

            Logger.warn(TAG, "im login failed uid " + myUid + " code " + errorCode);
            setImState(IImLoginClient.ImState.Failed);
            notifyClients(IImLoginClient.class, "onImLoginFail", new CoreError(CoreError.Domain.Im, errorCode));
        }

        // local State
        @YYHandler.MessageHandler(what = 30002)
        public void onIMOnlineStateChanged(byte flag) {
            Logger.info(TAG, "onIMOnlineStateChanged:" + flag);
            // Forwards the raw SDK flag unchanged to IMineMessageClient listeners.
            notifyClients(IMineMessageClient.class, "onOnlineStateChanged", flag);
        }

    };

    public ImLoginCore() {
        Logger.info(TAG, "ImLoginCore init...");
        // Assigned first, so getInstance returns this object once construction has begun through
        // ICoreManagerBase.getCore.
        sInstance = this;
        myUid = LoginUtil.getUid();
        imState = IImLoginClient.ImState.NotLogin;

        //监听授权登录状态
        authListener = new Object() {
            @CoreEvent(IAuthClient.class)
            public void onLoginStateChange(LoginStateType loginState) {
                Logger.info(TAG, "bratevik auth login onLoginStateChange state = " + loginState);
            }

            @CoreEvent(IAuthClient.class)
            public void onLoginSucceed(long uid) {
                // An auth login success re-targets IM to that uid and connects unless a login is
                // already in progress or done.
                setLoginUid(uid);
            }

            @CoreEvent(value = IAuthClient.class)
            public void onLogout() {
            }

            @CoreEvent(IAuthClient.class)
            public void onKickOff(byte[] cookie, int result) {
                Logger.info(TAG, "onKickOff myuid = " + myUid + ", reason = " + result);
                // An auth kick-off also ends the IM session.
                disconnect();
            }
        };
        // Registration is what lets the CoreEvent methods above receive IAuthClient events.
        ICoreManagerBase.addClient(authListener);

        //监听IMsdk消息
        ImModuleManager.addHandler(imHandler);
    }

    //ImLoginCore的服务
    private static ImLoginCore sInstance;

    /**
     * 当前IM登录的uid
     */
    public static long getCurrentUid() {
        // Goes through getInstance, so the call may create the core first.
        return getInstance().myUid;
    }

    /**
     * 获取服务实例
     */
    public static ImLoginCore getInstance() {
        if (sInstance == null) {
            //创建实例, 会自动初始化ImLoginCore对象, sInstance将在构造函数里被赋值
            ICoreManagerBase.getCore(ImLoginService.class);
        }
        return sInstance;
    }

    @Override
    public void setOnlineState(UserInfo.OnlineState onlineState) {
        Logger.info(TAG, "changeOnlineState to : " + onlineState);
        // Invisible maps to 1 and every other online state maps to 0.
        ImLogin.changeOnlineState(onlineState == UserInfo.OnlineState.Invisible ? (byte) 1 : (byte) 0);
    }

    @Override
    public void connect() {

        Logger.info(TAG, "im login begin my uid = " + myUid);
        // Connecting is set before the SDK call; later states arrive through onIMStateChanged.
        setImState(IImLoginClient.ImState.Connecting);

        // perpare im login with use Auth login info.
        LastLoginAccountInfo lastAccount = ICoreManagerBase.getAuthCore().getLastLoginAccount();

        // invisible or visiable?
        byte invisible = lastAccount.onlineState == UserInfo.OnlineState.Invisible ? (byte) 1 : (byte) 0;

        ImModuleManager.setPrepared();
        try {
            String accessToken = ICoreManagerBase.getAuthCore().getAccessToken();
            // A null token is replaced with an empty string so getBytes below has a value.
            if (accessToken == null) {
                accessToken = "";
            }
            // Any stored value other than 2 selects the spare domain; with no stored value the
            // default of 2 keeps the primary one.
            boolean useSpareDomain = (2 != PrefHelper.instance().getInt(
                    "IM_ENV_SETTINGS_PREF_KEY", 2));
            // The login ticket is Base64 encoded without line breaks; the trailing arguments are
            // fixed.
            ImLogin.login(myUid, lastAccount.passport,
                    accessToken.getBytes(), invisible, Base64Utils.encodeToString(
                            ICoreManagerBase.getAuthCore().getLoginTicket(),
                            Base64.NO_WRAP), ICoreManagerBase.getAuthCore().getLoginExtra().getBytes(),
                    0, false, 0, useSpareDomain);

        } catch (Exception e) {
            // A failure here is only logged, and the state stays Connecting unless the SDK reports
            // otherwise.
            Logger.exception(TAG, "exception occur when im login", e);
        }
    }

    @Override
    public void disconnect() {
        Logger.info(TAG, "im logout " + myUid);
        // Uid and state are cleared and listeners notified before the SDK logout is requested.
        myUid = 0;
        setImState(IImLoginClient.ImState.NotLogin);
        notifyClients(IImLoginClient.class, "onImLogout");
        EventCenter.getDefault().post(new ImLogoutEventArgs());

        ImLogin.logout();
    }

    @Override
    public void logout() {
        // Restarts the session for the same uid: disconnect zeroes myUid, so it is restored before
        // connect. When not logged in, it only connects.
        long preUid = myUid;
        if (isImLoggedIn()) {
            disconnect();
            myUid = preUid;
        }
        connect();
    }


    @Override
    public void setImState(IImLoginClient.ImState imState) {
        // Setting the same state again is silent, so listeners see only real transitions.
        if (this.imState != imState) {
            Logger.info(TAG, "im state change from " + this.imState + " to " + imState);
            this.imState = imState;
            notifyClients(IImLoginClient.class, "onImStateChange", imState);
        }
    }

    @Override
    public IImLoginClient.ImState getImState() {
        return this.imState;
    }

    @Override
    public boolean isImLoggedIn() {
        // AutoRelogin counts as logged in, just like Logined.
        return this.imState == IImLoginClient.ImState.Logined || imState == IImLoginClient.ImState.AutoRelogin;
    }

    @Override
    public void setImEnabled(boolean enabled) {
        try {
            ImLogin.setEnabled(enabled);
        } catch (Exception e) {
            Logger.exception(TAG, "exception occur when im login", e);
        }
    }

    @Override
    public void setLoginUid(long uid) {
        // A new uid while logged in first disconnects the old session, which zeroes myUid, before
        // the new uid is stored.
        if (uid != myUid) {
            if (isImLoggedIn()) {
                disconnect();
            }
            myUid = uid;
        }

        Logger.info(TAG, "auth onLoginSucceed being called preImState=" + this.imState);

        // Logining, Logined, TryAutoRelogin and AutoRelogin skip connect. NotLogin, Connecting,
        // Disconnect and Failed reconnect, e.g. a Failed state followed by a login success
        // triggers a new connect.
        if ((this.imState == IImLoginClient.ImState.Logining || this.imState == IImLoginClient.ImState.Logined) ||
                (this.imState == IImLoginClient.ImState.TryAutoRelogin || this.imState == IImLoginClient.ImState.AutoRelogin)) {
            return;
        }

        Logger.info(TAG, "auth onLoginSucceed, preimState = " + this.imState);
        connect();
    }

    @Override
    public void notifyOnlineState(UserInfo.OnlineState onlineState) {
        // Presence is dispatched to HostStore only when a host account exists.
        if(getHostAccount() != null) {
            UpdatePresenceAction updatePresenceAction = new UpdatePresenceAction(onlineState);
            HostStore.INSTANCE.dispatch(updatePresenceAction);
        }
    }

    private static Account getHostAccount() {
        Account account;
        // A null store state yields a null account and an error log.
        if (HostStore.INSTANCE.getState() == null) {
            Logger.error(TAG, "HostStore.INSTANCE.getState() return null just for stack");
            account = null;
        } else {
            account = HostStore.INSTANCE.getState().getAccount();
        }
        return account;
    }
}
