// Stand-in for the host app's connectivity core interface (com.garvato.core.utils).
package com.garvato.core.utils;

import com.garvato.core.IBaseCore;

public interface IConnectivityCore extends IBaseCore {

    enum ConnectivityState {
        NetworkUnavailable, ConnectedViaWifi, ConnectedViaMobile
    }
}
