// Stand-in for the host app's client-notify core: the framework's notifyClients.
package com.garvato.core.utils;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreClient;
import com.garvato.core.ICoreManagerBase;

public class HandlerCoreImpl extends AbstractBaseCore implements IHandlerCore {

    @Override
    public void notifyClients(Class<? extends ICoreClient> clientClass, String methodName, Object... args) {
        ICoreManagerBase.notifyClients(clientClass, methodName, args);
    }
}
