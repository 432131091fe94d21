// Stand-in for the host app's location callbacks (com.garvato.core.foundation).
package com.garvato.core.foundation;

import com.garvato.core.ICoreClient;

public interface ILocationClient extends ICoreClient {
}
