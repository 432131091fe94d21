// Stand-in for the host's account-auth SDK (com.yy.udbauth): the signed-in session's token for a service.
package com.yy.udbauth;

import com.garvato.core.ICoreManagerBase;

import java.nio.charset.StandardCharsets;

public class UdbAuthHelper {

    /** The host sign-in's token bound to appId; throws when nobody is signed in. */
    public static byte[] getUdbToken(String appId) throws Exception {
        String token = ICoreManagerBase.getAuthCore().getAccessToken();
        if (token == null) {
            throw new IllegalStateException("not signed in");
        }
        return (appId + ":" + token).getBytes(StandardCharsets.UTF_8);
    }
}
