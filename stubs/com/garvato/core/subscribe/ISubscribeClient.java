// Stand-in for the host app's subscribe callbacks (com.garvato.core.subscribe): onSubscribeResult(long, boolean, String), onUnSubscribeResult(long, boolean).
package com.garvato.core.subscribe;

import com.garvato.core.ICoreClient;

public interface ISubscribeClient extends ICoreClient {
}
