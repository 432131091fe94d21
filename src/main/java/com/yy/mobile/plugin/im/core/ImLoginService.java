/*
 * Declares the IM login contract: connecting, disconnecting, logging out, reading and setting the
 * connection state through IImLoginClient.ImState, and setting the login uid and the online state.
 */
package com.yy.mobile.plugin.im.core;

import com.garvato.core.IBaseCore;
import com.garvato.core.user.UserInfo;

public interface ImLoginService extends IBaseCore {

	/**
	 * 连接服务器
	 */
	public void connect();
	
	public void disconnect();
	
	public void logout();
	
	/**
	 * 设置连接状态
	 */
	public void setImState(IImLoginClient.ImState state);
	
	/**
	 * 获取连接状态
	 */
	public IImLoginClient.ImState getImState();
	
	/**
	 * 是否已连接
	 */
	public boolean isImLoggedIn();
	
	/**
	 * 设置在线状态
	 */
	public void setOnlineState(UserInfo.OnlineState yuedState);
	
	public void setImEnabled(boolean enabled);
	
	/**
	 * 设置当前用户uid
	 */
	public void setLoginUid(long uid);
	
	public  void notifyOnlineState(UserInfo.OnlineState state);
}
