// Stand-in for the host app's live profile core interface (com.garvato.core.profile).
package com.garvato.core.profile;

import com.garvato.core.IBaseCore;

public interface IProfileCore extends IBaseCore {

    void requestProfile(long uid);

    EntUserInfo getEntUserInfo(long uid);
}
