// Stand-in for the host app's connectivity callbacks (com.garvato.core.utils): onConnectivityChange(ConnectivityState from, ConnectivityState to).
package com.garvato.core.utils;

import com.garvato.core.ICoreClient;

public interface IConnectivityClient extends ICoreClient {
}
