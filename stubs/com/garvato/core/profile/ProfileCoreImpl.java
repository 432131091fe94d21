// Stand-in for the host app's live profile core: each user's live room (none until the host learns one); answers IProfileClient.onRequestProfile.
package com.garvato.core.profile;

import com.garvato.core.AbstractBaseCore;

import java.util.HashMap;
import java.util.Map;

public class ProfileCoreImpl extends AbstractBaseCore implements IProfileCore {

    private final Map<Long, EntUserInfo> profiles = new HashMap<>();

    @Override
    public void requestProfile(long uid) {
        EntUserInfo info = getEntUserInfo(uid);
        notifyClients(IProfileClient.class, "onRequestProfile", info != null ? info : new EntUserInfo(uid, 0, 0));
    }

    /** The cached live profile of uid, or null. */
    @Override
    public synchronized EntUserInfo getEntUserInfo(long uid) {
        return profiles.get(uid);
    }
}
