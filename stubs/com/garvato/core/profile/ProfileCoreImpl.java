// Stand-in for the host app's live profile core: no user has a live room; answers IProfileClient.onRequestProfile with an empty profile.
package com.garvato.core.profile;

import com.garvato.core.AbstractBaseCore;

public class ProfileCoreImpl extends AbstractBaseCore implements IProfileCore {

    @Override
    public void requestProfile(long uid) {
        notifyClients(IProfileClient.class, "onRequestProfile", new EntUserInfo(uid, 0, 0));
    }

    /** No live profile is cached. */
    @Override
    public EntUserInfo getEntUserInfo(long uid) {
        return null;
    }
}
