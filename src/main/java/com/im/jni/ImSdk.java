/*
 * Connects native code to a chunk listener. The constructor stores the listener and then starts
 * native initialisation. onEvent forwards events to the listener, and getToken fetches a token
 * only while a listener is set.
 */
package com.im.jni;

import android.util.Log;

import com.im.module.ImChunkListener;
import com.yy.udbauth.UdbAuthHelper;

public class ImSdk {
	
	private ImChunkListener mApi;
	
	public ImSdk(ImChunkListener api)
	{
		mApi = api;
		
		InitSDK();
	}

	public native void InitSDK();
	
	public static native void sendRequest(int uri, int seq, byte[] body);
	
	public void onEvent(int uri, int errCode, byte[] body) {
		if(mApi != null) {
			mApi.onChunk(uri, errCode, body);
		}
	}
	
	public byte[] getToken() {
		// Starting with an empty array means a missing listener or a failed token lookup returns
		// an empty token rather than null.
		byte[] token = "".getBytes();//防止异常下为null
		if (mApi != null) {
			try {
				token = UdbAuthHelper.getUdbToken("yyim");
			}
			catch( Exception e ) {
				String em = e.getMessage();
				if( em != null ) {
					Log.e("ImModule", em);
				} else {
					Log.e("ImModule", "unknow exception");
				}
			}
		} 
		return token;
	}
}
