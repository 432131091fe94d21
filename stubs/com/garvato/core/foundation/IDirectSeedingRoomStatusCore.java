// Stand-in for the host app's live-state core contract (com.garvato.core.foundation), implemented by the plug-in's DirectSeedingRoomStatusCore.
package com.garvato.core.foundation;

import com.garvato.core.IBaseCore;

import java.util.List;

public interface IDirectSeedingRoomStatusCore extends IBaseCore {

    void requestUserLinkState(List<Long> uids);

    void stopSubscribe();

    void addPendingUsers(List<Long> uids);
}
