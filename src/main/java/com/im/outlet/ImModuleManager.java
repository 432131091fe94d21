/*
 * Holds process-wide state for the IM module: the initialised, prepared and logged-in flags, the
 * log path, native library locations and the current network type. init runs once under a lock. It
 * configures the ImSdk instance, sends a connect packet built from its arguments and device data,
 * and registers a connectivity receiver. The receiver refreshes the network type and reports a
 * change to ImLogin only while logged in. setLogPath must be called before init for the path to
 * reach the connect packet; otherwise init derives a path from external storage.
 */
package com.im.outlet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.duowan.mobile.utils.FileUtils;
import com.duowan.mobile.utils.Logger;
import com.im.module.ImLog;
import com.im.outlet.login.ImLogin;
import com.im.proto.system.ImPacketFactory;
import com.yy.mobile.YYHandler;
import com.bratevik.base.YYSdkService;

import java.util.HashMap;
import java.util.Map;

public class ImModuleManager {
    public static final String LOG_TAG = "ImModule";
    private static final String TAG = "ImModule";
    public static final int MAX_COUNT = 100;
    public static final String TEST_LOG_TAG = "ImModuleTestLog";
    private static boolean initialized = false;
    private static boolean prepared = false;
    private static boolean loggedIn = false;
    /**
     * -100 means no usable network. Otherwise the value is ConnectivityManager.TYPE_WIFI or
     * TYPE_MOBILE, since updateNetworkType only stores those.
     */
    private static int networkType = -100;
    private static String logPath;

    /**
     * Maps a library name to a directory prefix. loadLibrary appends lib<name>.so directly to the
     * prefix, so the prefix needs a trailing separator: prefix p/ with name im loads p/libim.so.
     */
    private static Map<String, String> libraryPaths = new HashMap<String, String>();

    /**
     * Registered in init. After login, a change of type is passed to ImLogin as 0 for wifi, 1
     * for mobile and 2 for anything else, including no network.
     */
    private static BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// The old value is captured before the update so that the comparison below can detect
        	// a change.
        	int previous = networkType;
        	updateNetworkType(context);

            if (loggedIn && previous != networkType) {
                Logger.info(TAG, "Network type changed");
                if (networkType == ConnectivityManager.TYPE_WIFI) {
                	ImLogin.onNetworkTypeChanged(0);
                } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
                	ImLogin.onNetworkTypeChanged(1);
                } else {
                	ImLogin.onNetworkTypeChanged(2);
                }
            }
        }

    };

    public static void setLoggedIn() {
    	Logger.info(TAG, "setLogin");
        loggedIn = true;
    }

    public static void setLoggedOut() {
    	Logger.info(TAG, "setLogout");
        loggedIn = false;
    }

    public static boolean isLoggedIn(){
        return loggedIn;
    }
    
    /**
     * 设置日志路径，需要在初始化前设置
     * @param logPath 日志路径
     */
    public static void setLogPath(String logPath){
    	// Only logs whether the path exists. A path that does not exist is still stored.
    	ImModuleManager.logPath = logPath;
    	Boolean res = FileUtils.exists(logPath);
    	ImLog.logDebugf("log path=%s, res=%b", logPath, res);
    }
    
    /**
     * 获取日志路径
     */
    public static String getLogPath(){
    	return ImModuleManager.logPath;
    }
    
    /**
     * Consolidate the lib*.so loading logic with a universal call-in function
     */
    protected static synchronized void loadLibrary(String libName) {
    	// Names listed in libraryPaths load from an absolute file. Any other name falls back to
    	// System.loadLibrary and the normal library search.
    	if (libraryPaths.containsKey(libName)) {
    		String libraryAbs = libraryPaths.get(libName) + "lib" + libName + ".so";
    		Logger.info(TAG, "ImSdk LoadLibrary absolute : " + libraryAbs);
    		System.load(libraryAbs);
    	} else {
    		Logger.info(TAG, "ImSdk LoadLibrary loal : " + libName);
    		System.loadLibrary(libName);
    	}
    }
    
    /**
     * Replaces the whole map. Because this and loadLibrary are synchronized, a load sees either
     * the old map or the new one.
     */
    public static synchronized void setLibraryPaths(Map<String, String> svc) {
    	libraryPaths = svc;
    }
    
    public static void updateNetworkType(Context context) {
        ConnectivityManager man = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (man != null) {
            NetworkInfo info = man.getActiveNetworkInfo();
            // Only a connected active network counts. Missing info or a state other than CONNECTED
            // falls through to the -100 reset at the end.
            if (info != null && info.getState() != null && info.getState() == NetworkInfo.State.CONNECTED) {
                // 这里只支持了两类网络：WIFI和移动网络
                Logger.infof(TAG, "Network type is %d", info.getType());
                // An unchanged type returns early and leaves networkType as it is.
                if (networkType != info.getType()) {
                    // Only wifi and mobile are recognised. Any other connected type falls through
                    // to the -100 reset below, just like having no network.
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Logger.info(TAG, "Network is TYPE_WIFI");
                        networkType = ConnectivityManager.TYPE_WIFI;
                        return;
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Logger.info(TAG, "Network is TYPE_MOBILE");
                        networkType = ConnectivityManager.TYPE_MOBILE;
                        return;
                    }
                } else {
                	Logger.infof(TAG, "Network type not changed", networkType);
                	return;
                }
            }
        }
        // 网络不可用
        networkType = -100;
        Logger.info(TAG, "Network is invalidate");
    }

    public static synchronized void init(Context context, byte[] buffer, byte[] token, int env, int appid, String sdkVersion) {
        // A second call is ignored entirely, including its arguments. initialized is set only at
        // the end, after the receiver has been registered.
        if (!initialized) {
        	Logger.info(TAG, "ImModule.init enter");
            setPrepared();
            ImSdk.getInstance().initContext(context);
            ImSdk.getInstance().setBuffer(buffer);
            ImSdk.getInstance().setToken(token);
            ImSdk.getInstance().setMode(env);
            ImSdk.getInstance().setAccount(sdkVersion);
            // The same config object watches the connection, the request sender and the notifier.
            ImModule im = ImSdk.getInstance().getConfig();
            ImSdk.getInstance().getConnection().addWatcher(im);
            ImSdk.getInstance().getRequestSender().addWatcher(im);
            ImSdk.getInstance().getNotifier().addWatcher(im);
            
            // The connect packet reads buffer, token and context back from the SDK state set just
            // above, so those setters must run first.
            ImPacketFactory.ConnectInfo info = new ImPacketFactory.ConnectInfo((byte) 0, 
            		YYSdkService.getClientId(ImSdk.getInstance().getContext()));
            
            info.mcc = ImSdk.getInstance().getContext().getResources().getConfiguration().mcc;
            info.mnc = ImSdk.getInstance().getContext().getResources().getConfiguration().mnc;
            info.buffer = ImSdk.getInstance().getBuffer();
            info.token = ImSdk.getInstance().getToken();
            info.appId = appid;
            info.sdkClientId = info.clientId;
            info.mode = env;
            info.account = sdkVersion;
            info.deviceId = "null";
			String model = Build.MODEL;
            if(model != null){
            	info.phoneModel = model;
            }
            String versionString = Build.VERSION.RELEASE;
            if(versionString != null){
            	info.osVersion = versionString;
            }
			// Without an explicit path, the log path is built from external storage plus the log
			// subdirectory and kept for later calls. If either part is null, info.logPath stays
			// unset.
			if (logPath == null) {
				String storagePath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
				String localLogPath = FileUtils.getLogSubDir();
				if (storagePath != null && localLogPath != null) {
					logPath = storagePath + localLogPath;
					info.logPath = logPath;
				}
			}else{
				info.logPath = logPath;
			}
			Log.i("ImModule", "systemInit  DeviceId(IMEI)= " + info.deviceId
					+ " IMSI MCC (Mobile Country Code)= " + info.mcc
					+ " IMSI MNC (Mobile Network Code)= " + info.mnc
					+ " phone model= " + info.phoneModel
					+ " phone system ver=" + info.osVersion
					+ " sdk version=" + sdkVersion);
            // The connect packet goes out before the receiver is registered and before the first
            // network type is read.
            ImSdk.getInstance().getConnection().send(info);
            
            // The receiver is registered first and the current type read afterwards, so
            // networkType is set when later changes are compared against it.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(ImModuleManager.networkReceiver, intentFilter);
            
         	//获取当前网络类型
            updateNetworkType(context);
            initialized = true;
        }
    }

    public static void addHandler(YYHandler handler) {
        // handler must not be null, because its class name is read for the log line.
        Logger.infof(TAG, "addHandler: %s", handler.getClass().getName());
        ImSdk.getInstance().getConfig().addHandler(handler);
    }

    public static void removeHandler(YYHandler handler) {
        Logger.infof(TAG, "removeHandler: %s", handler.getClass().getName());
        ImSdk.getInstance().getConfig().removeHandler(handler);
    }

    public static void setPrepared() {
        prepared = true;
    }

    public static boolean isPrepared() {
        return prepared;
    }
}
