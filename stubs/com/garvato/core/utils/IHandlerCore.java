// Stand-in for the host app's client-notify core interface (com.garvato.core.utils).
package com.garvato.core.utils;

import com.garvato.core.IBaseCore;
import com.garvato.core.ICoreClient;

public interface IHandlerCore extends IBaseCore {

    void notifyClients(Class<? extends ICoreClient> clientClass, String methodName, Object... args);
}
