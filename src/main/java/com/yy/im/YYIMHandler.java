/*
 * Handler that accepts every message code and forwards each message to ImMessageRouter; any
 * exception from dispatch is logged with the message code instead of propagating.
 */
package com.yy.im;

import android.os.Looper;
import android.os.Message;

import com.duowan.mobile.utils.Logger;
import com.yy.mobile.YYHandler;

public class YYIMHandler extends YYHandler {

	public YYIMHandler(Looper looper) {
		super(looper);
	}

	@Override
	public boolean canHandleMessage(int msg) {
		return true;
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			ImMessageRouter.getInstance().dispatch(msg);
		} catch (Exception e) {
			Logger.logError(this, "dispatch error,message=" + msg.what);
			Logger.logException(this, e);
		}
	}
}
