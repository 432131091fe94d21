// Stand-in for the host app's login core interface (host login, com.yy.mobile.bizmodel.login).
package com.yy.mobile.bizmodel.login;

import com.garvato.core.IBaseCore;
import com.garvato.core.auth.LastLoginAccountInfo;

public interface ILoginCore extends IBaseCore {

    LastLoginAccountInfo getLastLoginAccount();
}
