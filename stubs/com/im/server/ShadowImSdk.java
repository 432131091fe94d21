// Stand-in for the native IM SDK library (Robolectric shadow of com.im.jni.ImSdk's native methods).
package com.im.server;

import com.im.jni.ImSdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * InitSDK attaches the bridge to the IM server stand-in; sendRequest hands every request to it.
 * Answers come back through the bridge's own onEvent.
 */
@Implements(value = ImSdk.class, isInAndroidSdk = false)
public class ShadowImSdk {

    @RealObject
    private ImSdk realImSdk;

    @Implementation
    protected void InitSDK() {
        ImServer.getInstance().attach(realImSdk);
    }

    @Implementation
    protected static void sendRequest(int uri, int seq, byte[] body) {
        ImServer.getInstance().receive(uri, seq, body);
    }
}
