// Stand-in for the host app's ent-channel callbacks (com.garvato.core.ent): onReceiveWithContext(IEntProtocol, EntContextV2), onError(IEntProtocol, EntError), onReceiveSvcData(int, byte[]).
package com.garvato.core.ent;

import com.garvato.core.ICoreClient;

public interface IEntClient extends ICoreClient {
}
