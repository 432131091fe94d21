/*
 * Builds one process-wide ImSdk lazily: getInstance tries up to loadRetryCount times to load three
 * native libraries, then constructs the instance with the outcome as its loadLib flag. getConfig
 * returns the static ImModule config, and every other accessor forwards straight to the ImSdkCore
 * made in the constructor, so context, buffer, token, mode, account, connection and senders all
 * live in that core.
 */
package com.im.outlet;

import android.content.Context;

import com.duowan.mobile.utils.Logger;
import com.im.core.ImSdkCore;
import com.im.dispatch.SystemModule;
import com.im.module.ImModuleImpl;

public class ImSdk {
	
	/**
	 * Number of load attempts; at 0 the loop never runs and the instance is always built without
	 * native support.
	 */
	private static int loadRetryCount = 3;

	private ImSdkCore core = null;
	/**
	 * Static, yet assigned by the constructor, so each construction replaces it; getInstance
	 * constructs only once.
	 */
	private static ImModule config;

	private ImSdk(boolean loadLib) {
		core = new ImSdkCore(loadLib);
		config = ImModule.getInstance();
	}
	
	private static ImSdk instance = null;
	public static ImSdk getInstance()
	{
		synchronized(ImSdk.class)
		{
			if (instance == null)
			{
				// Try to load the native libraries a few times; without them the SDK runs without native support.
				for (int n = 0; n < loadRetryCount; n ++)
				{
					// The three libraries load in this fixed order; a failure on any one skips the
					// rest of that attempt, and the next attempt starts again from the first.
					try {
						ImModuleManager.loadLibrary("gnustl_shared");
						ImModuleManager.loadLibrary("protocomm");
						ImModuleManager.loadLibrary("imSDK");
						Logger.log("ImModule", "ImSdk LoadLibrary success!");
						// Reached only when all three loads returned normally, so the core is told
						// native support is present.
						instance = new ImSdk(true);
						break;
					} catch (UnsatisfiedLinkError e) {
						Logger.log("ImModule", "ImSdk LoadLibrary failed:UnsatisfiedLinkError "+(e.getMessage() == null ? "null" : e.getMessage()));
					} catch (SecurityException e) {
						Logger.log("ImModule", "ImSdk LoadLibrary failed:SecurityException "+(e.getMessage() == null ? "null" : e.getMessage()));
					} catch (NullPointerException e) {
						Logger.log("ImModule", "ImSdk LoadLibrary failed:NullPointerException "+(e.getMessage() == null ? "null" : e.getMessage()));
					} catch (Throwable e) {
						// Catches every remaining Throwable, errors included, so no load failure
						// escapes getInstance and the loop simply tries again.
						Logger.log("ImModule", "ImSdk LoadLibrary failed:UnknownError " + e);
					}
				}
				
				if (instance == null)
					instance = new ImSdk(false);
			}
		}
		
		return instance;
	}
	
	public Boolean getFlag(int id) {
		return core.getFlag(id);
	}
	
	public ImModule getConfig()	{
		return config;
	}
	
	public SystemModule getConnection() {
		return core.getSystemModule();  
	}
	
	public ImModuleImpl getRequestSender() {
		return core.getRequestSender(); 
	}
	
	public ImModuleImpl getNotifier() {
		return core.getNotifier();
	}
	
	public void initContext(Context context) {
		core.initContext(context);
	}
	
	public Context getContext() {
		return core.getContext();
	}
	
	public byte[] getBuffer() {
		return core.getBuffer();
	}
	
	public void setBuffer(byte[] buffer) {
		core.setBuffer(buffer);
	}
	
	public byte[] getToken() {
		return core.getToken();
	}
	
	public void setToken(byte[] token) {
		core.setToken(token);
	}
	
	public int getMode() {
		return core.getMode();
	}
	
	public void setMode(int mode) {
		core.setMode(mode);
	}
	
	public String getAccount() {
		return core.getAccount();
	}
	
	public void setAccount(String account) {
		core.setAccount(account);
	}
}
