// Stand-in for the host app's core base class (host framework): client callbacks, context and entertainment-protocol requests.
package com.garvato.core;

import android.content.Context;

import com.garvato.core.ent.IEntCore;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.config.AppConfig;

public abstract class AbstractBaseCore implements IBaseCore {

    public void notifyClients(Class<? extends ICoreClient> clientClass, String methodName, Object... args) {
        ICoreManagerBase.notifyClients(clientClass, methodName, args);
    }

    protected Context getContext() {
        return AppConfig.getInstance().getContext();
    }

    /** Sends the request through the host's entertainment channel; the answer comes to IEntClient clients with this request id. */
    protected String sendEntRequest(IEntProtocol request) {
        return ICoreManagerBase.getCore(IEntCore.class).send(request);
    }
}
