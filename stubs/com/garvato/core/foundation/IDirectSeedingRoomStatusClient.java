// Stand-in for the host app's live-state callbacks (com.garvato.core.foundation): onImGetUserLinkStateRes(long, long, Map<Long, DirectSeedingRoomStatusInfo>, String).
package com.garvato.core.foundation;

import com.garvato.core.ICoreClient;

public interface IDirectSeedingRoomStatusClient extends ICoreClient {
}
