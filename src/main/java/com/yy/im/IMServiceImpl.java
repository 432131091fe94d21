/*
 * Singleton facade for the IM client. initialize configures the SDK, registers the shared event
 * dispatcher and sends the init packet; login then sends credentials, and logout sends the logout
 * packet and tears the modules down. Start and stop are posted as messages 60001 and 60002 to one
 * handler on the main looper, which also receives dispatcher events. Most state (initialization
 * and login flags, network type, clock offset) is static and shared across instances, while the
 * per-instance user info starts fresh whenever a new instance is built after logout. initialize
 * must precede login, and the login reply arrives through onLoginResult, which starts loading
 * data.
 */
package com.yy.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.duowan.mobile.utils.Logger;
import com.duowan.mobile.utils.LogFileHelper;
import com.im.module.ImLog;
import com.im.module.UidConverter;
import com.im.protocol.packet.ImPacketFactory;
import com.im.outlet.ImModuleManager;
import com.im.outlet.ImSdk;
import com.im.outlet.imchat.GroupChatOutlet;
import com.yy.im.buddy.ImBaseModule;
import com.yy.im.buddy.impl.BaseStorageModule;
import com.yy.im.sync.GroupSeqProvider;
import com.yy.im.chat.GroupMsgManager;
import com.yy.im.chat.PrivateChatManager;
import com.yy.im.chat.a.GroupChatImpl;
import com.yy.im.chat.a.ChatMessageModule;
import com.yy.im.group.GroupModule;
import com.yy.im.group.impl.GroupImpl;
import com.yy.im.user.UserEvents;
import com.yy.im.user.UserInfo;
import com.yy.im.user.UserModule;
import com.yy.im.user.impl.UserImpl;
import com.yy.udbauth.UdbAuthHelper;
import com.bratevik.base.YYSdkService;

public class IMServiceImpl implements ImService {

	private static final String LOG_TAG = "YYimImpl";
	/**
	 * Created once on the main looper and kept static, so it outlives cleanup and serves every
	 * later instance.
	 */
	private static YYIMHandler handler;
	private static Context appContext;

	/**
	 * Placeholder with uid 0 until login sets the uid and status; onUserInfoResult later swaps in
	 * the server's record.
	 */
	private UserInfo myUserInfo = new UserInfo(Long.valueOf(0));

	private static boolean isDebug = false;
	
	/**
	 * Holds the caller's log directory or, if none was given, the default built during initialize;
	 * it stays null if neither is available.
	 */
	private static String logPath = null;

	// 是否初始化过
	private static boolean initialized = false;

	// 是否登录过
	private static boolean loggedIn = false;

	// real time network type
	private static int networkType = -100;

	// time difference between server and client, in ms
	private static long timeDiffMs = 0;

	/**
	 * The class-level lock keeps creation to one instance; since cleanup nulls instance, the first
	 * call after logout builds a new one and posts another start message.
	 */
	public static IMServiceImpl getInstance() {
		synchronized (IMServiceImpl.class) {
			if (instance == null) {
				instance = new IMServiceImpl();
			}
			return instance;
		}
	}

	/**
	 * getHandler must run first because postStart sends through the static handler, and a null
	 * handler would throw.
	 */
	private IMServiceImpl() {
		getHandler();
		postStart(this);
	}

	/**
	 * Releases the chat, group chat, group, storage and user modules and posts stop, then drops
	 * the singleton so the next getInstance starts with fresh user info.
	 */
	private void cleanup() {
		ChatMessageModule.getInstance().release();
		GroupChatImpl.getInstance().release();
		GroupImpl.getInstance().release();
		BaseStorageModule.getInstance().release();
		UserImpl.getInstance().destroy();
		postStop(this);
		instance = null;
	}

	/**
	 * Wraps state in a one-element array for the message and always returns 0, the ordinal of
	 * SUCCESS; the work happens later on the handler's thread.
	 */
	@Override
	public int postStart(Object state) {
		Message msg = handler.obtainMessage();
		msg.what = 60001;
		msg.obj = new Object[] {state};
		handler.sendMessage(msg);
		return ErrorCodes.SUCCESS.ordinal();
	}

	@Override
	public int postStop(Object state) {
		Message msg = handler.obtainMessage();
		msg.what = 60002;
		msg.obj = new Object[] {state};
		handler.sendMessage(msg);
		return ErrorCodes.SUCCESS.ordinal();
	}

	@Override
	public Context getContext() {
		return appContext;
	}

	@Override
	public synchronized UserInfo getUserInfo() {
		return myUserInfo;
	}

	private static IMServiceImpl instance = null;

	private static ImEventDispatcher netManager;

	/**
	 * Runs on each connectivity broadcast; the server is told only while loggedIn and only if the
	 * refreshed type differs, e.g. a switch from wifi to no network sends status 2.
	 */
	private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int oldNetworkType = networkType;
			updateNetworkType(context);

			if (loggedIn && oldNetworkType != networkType) {
				Logger.log(LOG_TAG, "Network type changed");
				
				// 0: wifi, 1: 移动网络, 2: 网络不可用
				if (networkType == ConnectivityManager.TYPE_WIFI) {
					notifyNetworkChanged(0);
				} else if (networkType == ConnectivityManager.TYPE_MOBILE) {
					notifyNetworkChanged(1);
				} else {
					notifyNetworkChanged(2);
				}
			}
		}
	};

	/**
	 * Records the type only for a connected wifi or mobile network; a missing manager, no active
	 * network, a non-connected state or any other type resets networkType to -100. An unchanged
	 * type returns early.
	 */
	private static void updateNetworkType(Context context) {
		final ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connMgr != null) {
			final NetworkInfo activeNetworkInfo = connMgr
					.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.getState() != null
					&& activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
				Logger.logFormat(LOG_TAG, "Network type is %d", activeNetworkInfo.getType());

				if (networkType == activeNetworkInfo.getType()) {
					Logger.logFormat(LOG_TAG, "Network type not changed", networkType);
					return;
				} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					Logger.log(LOG_TAG, "Network is TYPE_WIFI");
					networkType = ConnectivityManager.TYPE_WIFI;
					return;
				} else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					Logger.log(LOG_TAG, "Network is TYPE_MOBILE");
					networkType = ConnectivityManager.TYPE_MOBILE;
					return;
				}
			}
		}
		networkType = -100;
		Logger.log(LOG_TAG, "Network is invalidate");
		return;
	}

	private static void notifyNetworkChanged(int status) {
		ImPacketFactory.NetworkChangeRequest pack = new ImPacketFactory.NetworkChangeRequest(status);
		ImSdk.getInstance().getConnection().send(pack);
	}

	/**
	 * A repeated call only logs and still returns 0. On first setup the dispatcher is attached to
	 * the connection, request sender and notifier before the init packet goes out, so that replies
	 * reach the main-looper handler.
	 */
	@Override
	public int initialize(Context context, byte[] authKey, int sdkAppId, String sdkVersion, String ilogPath, boolean isDebug) {
		if (initialized) {
			Logger.log(LOG_TAG, "Duplicate Initialize");
		} else {
			ImModuleManager.setPrepared();

			// 设置sdk的context
			ImSdk.getInstance().initContext(context);

			// 面向客户的account
			ImSdk.getInstance().setAccount(sdkVersion);

			// 初始化事件通知对象
			netManager = ImEventDispatcher.getInstance();

			// 注册sdk内部使用事件对象
			ImSdk.getInstance().getConnection().addHandler(netManager);
			ImSdk.getInstance().getRequestSender().addHandler(netManager);
			ImSdk.getInstance().getNotifier().addHandler(netManager);

			// 设置事件通知的消息处理
			netManager.setHandler(getHandler());

			// The init packet carries terminal info, the SIM country and network codes from the
			// configuration, the auth key, app id and sdk version; terminalType reuses the
			// packet's own clientType.
			ImPacketFactory.InitRequest initRequest = new ImPacketFactory.InitRequest(
					(byte)0, YYSdkService.getTerminalInfo(ImSdk.getInstance()
							.getContext()));
			initRequest.mcc = ImSdk.getInstance().getContext()
					.getResources().getConfiguration().mcc;
			initRequest.mnc = ImSdk.getInstance().getContext()
					.getResources().getConfiguration().mnc;
			initRequest.authKey = authKey;
			initRequest.extraKey = "".getBytes();
			initRequest.appId = sdkAppId;
			initRequest.terminalType = initRequest.clientType;
			initRequest.reserved = 0;
			initRequest.sdkVersion = sdkVersion;
			initRequest.deviceId = "null";

			String model = Build.MODEL;
			if (model != null)
				initRequest.phoneModel = model;

			String sysVer = android.os.Build.VERSION.RELEASE;
			if (sysVer != null)
				initRequest.systemVersion = sysVer;

			logPath = ilogPath;

			boolean res = LogFileHelper.setLogDir(ilogPath);
			
			ImLog.logDebugf("log path=%s, toEsPath=%s, res=%b", ilogPath, LogFileHelper.getLogDir(), res);
			
			// 未指定日志路径时使用默认路径
            if (logPath == null) {
    			// The default is the external storage root with the helper's log dir appended,
    			// with no separator added; if either part is null, initRequest.logPath is left
    			// unset.
    			String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
    			String dir2 = LogFileHelper.getLogDir();
    			if (dir != null && dir2 != null) {
    				String fullPath = dir +  dir2;
    				initRequest.logPath = fullPath;
    				logPath = fullPath;
    			}            	
            } else {
            	initRequest.logPath = logPath;
            }
            
            
            android.util.Log.i(LOG_TAG, "systemInit " +
            		" DeviceId(IMEI)= " + initRequest.deviceId  +
            		" IMSI MCC (Mobile Country Code)= " +  initRequest.mcc +
            		" IMSI MNC (Mobile Network Code)= " +  initRequest.mnc + 
            		" phone model=" + initRequest.phoneModel + 
            		" phone system ver=" + initRequest.systemVersion +
            		" sdk version=" + sdkVersion);


			// 发送初始化请求
			ImSdk.getInstance().getConnection().send(initRequest);

			// 注册网络监控
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// This is reached only on the first initialize, so a repeated call never registers the
			// receiver twice.
			context.registerReceiver(networkReceiver, filter);

			IMServiceImpl.isDebug = isDebug;
			initialized = true;
			appContext = context;

			// Seeds networkType from the current network, so the first broadcast compares against
			// that rather than the initial -100.
			updateNetworkType(context);
		}
		return 0;
	}

	/**
	 * Returns -1 if not initialized, if the cookie, user name or password is null, or if no token
	 * exists for the yyim business; otherwise it returns 0 right after sending the login packet.
	 */
	@Override
	public int login(long uid, byte[] key, String user, byte[] pwd,
			byte[] b64Cookie, byte status) {
		if (!initialized) {
			Logger.log(LOG_TAG, "Not Initialize");
			return -1;
		}

        // Touches the private chat module before any validation; the returned reference is not
        // used.
        getChatModule();

		if (b64Cookie == null || user == null || pwd == null) {
			Logger.log(LOG_TAG, "cookie or usrname or password = null");
			return -1;
		}

		Logger.logFormat(LOG_TAG, "uid=%d, passport=%s, password length=%d, cookie length=%d", uid, user, pwd.length, b64Cookie.length);

		String biz = "yyim";
		String token = UdbAuthHelper.getToken(biz);
		if (token == null) {
			Logger.log(LOG_TAG, "token = null");
			return -1;
		}
		// The packet carries the uid converted to an im id, not the raw uid.
		int imid = UidConverter.toImid(uid);
		ImPacketFactory.LoginRequest userLogin = new ImPacketFactory.LoginRequest(imid, user, pwd,
				status, b64Cookie, token.getBytes(),
				0, false, 0, isDebug);

		// 发送登录请求
		ImSdk.getInstance().getConnection().send(userLogin);

		// Set as soon as the packet is sent, before the server answers, so network changes are
		// reported from here on; logout clears it.
		loggedIn = true;

		// 做一些必要准备：设置自己的uid
		myUserInfo.mUid = uid;
		myUserInfo.mStatus = status;

		return 0;
	}

	/**
	 * 服务器返回登录结果
	 */
	public void onLoginResult(ImMessages.LoginResultMessage msg) {
		Logger.logFormat(LOG_TAG, "im login callback rescode:%d", msg.resultCode);
		// Either result code starts loading own user details, then base storage data, then the
		// group list; any other code only logs.
		if (msg.resultCode == 200 || msg.resultCode == 27) {
			getUserModule().queryUserInfo(myUserInfo.mUid);
			
			getBaseModule().load();
			getGroupModule().loadGroups();
		}
	}

	/**
	 * 获得个人资料响应
	 */
	public void onUserInfoResult(UserEvents.GetUserDetailInfoEvent res) {
		// Only a reply about the logged-in uid replaces myUserInfo, and it keeps the status chosen
		// at login instead of the server's.
		if (res.mUserInfo.mUid == myUserInfo.mUid) {
			Logger.logFormat(LOG_TAG, "get myself userinfo callback,uid=%d/imid=%d/status=%d", res.mUserInfo.mUid, res.mUserInfo.mImid, res.mUserInfo.mStatus);
			res.mUserInfo.mStatus = myUserInfo.mStatus;
			myUserInfo = res.mUserInfo;
		}
	}

	/**
	 * 时间戳广播
	 */
	public void onServerTime(ImMessages.ServerTimeMessage msg) {
		// The offset is local ms minus server seconds × 1000. For example, local 1,000,500 and
		// server 1,000 s give 500, so toServerTime(2,000,500) returns 2,000,000 and toLocalTime
		// reverses it.
		timeDiffMs = System.currentTimeMillis() - msg.serverSeconds * 1000;
		Logger.logFormat(LOG_TAG, "sync server time ,timediff(ms) = localTime(ms) - serverTime(ms)=%d", timeDiffMs);
	}

	@Override
	public int logout() {
		// Saves the current group sequence into the group chat outlet before cleanup releases the
		// modules.
		GroupChatOutlet.setGroupSeq(new GroupSeqProvider(getContext()).getGroupSeq());

		// 发送退出请求
		ImPacketFactory.LogoutRequest userLogout = new ImPacketFactory.LogoutRequest();
		ImSdk.getInstance().getConnection().send(userLogout);

		loggedIn = false;

		// 清空用户数据
		cleanup();

		return 0;
	}

	@Override
	public int setStatus(byte status) {
		ImPacketFactory.SetStatusRequest userSetStatus = new ImPacketFactory.SetStatusRequest(status);

		// 发送设置状态请求
		ImSdk.getInstance().getConnection().send(userSetStatus);
		return 0;
	}

	@Override
	public int setFlag(boolean flag) {
		ImPacketFactory.SetFlagRequest userSetFlags = new ImPacketFactory.SetFlagRequest(flag);

		// 发送设置Flag请求
		ImSdk.getInstance().getConnection().send(userSetFlags);
		return 0;
	}

	/**
	 * Lazily creates the shared handler on the main looper the first time it is asked for.
	 */
	public YYIMHandler getHandler() {
		if (handler == null) {
			handler = new YYIMHandler(Looper.getMainLooper());
		}
		return handler;
	}

	public PrivateChatManager getChatModule() {
		return ChatMessageModule.getInstance();
	}

	public GroupMsgManager getChatService() {
		return GroupChatImpl.getInstance();
	}

	public UserModule getUserModule() {
		return UserImpl.getInstance();
	}

	public ImBaseModule getBaseModule() {
		return BaseStorageModule.getInstance();
	}

	@Override
	public GroupModule getGroupModule() {
		return GroupImpl.getInstance();
	}

	public long toServerTime(long localMS) {
		return localMS - timeDiffMs;
	}

	public long toLocalTime(long serverMS) {
		return serverMS + timeDiffMs;
	}
}
