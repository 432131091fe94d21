// Stand-in for the host app's profile callbacks (com.garvato.core.profile): onRequestProfile(EntUserInfo).
package com.garvato.core.profile;

import com.garvato.core.ICoreClient;

public interface IProfileClient extends ICoreClient {
}
