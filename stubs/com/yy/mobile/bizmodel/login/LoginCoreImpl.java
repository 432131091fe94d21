// Stand-in for the host app's login core: reads the host sign-in (AuthCoreImpl).
package com.yy.mobile.bizmodel.login;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.LastLoginAccountInfo;

public class LoginCoreImpl extends AbstractBaseCore implements ILoginCore {

    @Override
    public LastLoginAccountInfo getLastLoginAccount() {
        return ICoreManagerBase.getAuthCore().getLastLoginAccount();
    }
}
