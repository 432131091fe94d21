/*
 * Static sign-in actions, each turned into a system-module request and sent through the shared
 * ImSdk connection. login and logout also change ImModuleManager's signed-in state.
 */
package com.im.outlet.login;

import com.im.module.UidConverter;
import com.im.outlet.ImModuleManager;
import com.im.outlet.ImSdk;
import com.im.proto.system.ImPacketFactory;

/**
 * IM sign-in through the system module. Answers come back as system events (30001 state,
 * 30002 online state, 30003 server time).
 */
public class ImLogin {
    public static final int FLAG_ENABLED = 1;

    public static void login(long uid, String passport, byte[] token, byte invisible, String ticket, byte[] extra,
                             int authType, boolean anonymous, int terminalType, boolean useSpareDomain) {
        // The long uid is cut to its low 32 bits for the wire, so 4294967296 becomes 0 and
        // 4294967295 becomes -1.
        ImSdk.getInstance().getConnection().send(new ImPacketFactory.LoginRequest(UidConverter.convertUid(uid), passport,
                token, invisible, ticket, extra, authType, anonymous, terminalType, useSpareDomain));
        // Marked as signed in as soon as the request is handed to the connection, before any
        // answer arrives.
        ImModuleManager.setLoggedIn();
    }

    public static void logout() {
        // The signed-in state is cleared before the logout request goes out.
        ImModuleManager.setLoggedOut();
        ImSdk.getInstance().getConnection().send(new ImPacketFactory.LogoutRequest());
    }

    public static void changeOnlineState(byte state) {
        ImSdk.getInstance().getConnection().send(new ImPacketFactory.SetStatusRequest(state));
    }

    public static void setEnabled(boolean enabled) {
        ImSdk.getInstance().getConnection().send(new ImPacketFactory.SetFlagRequest(FLAG_ENABLED, enabled));
    }

    public static void onNetworkTypeChanged(int type) {
        ImSdk.getInstance().getConnection().send(new ImPacketFactory.NetworkChangeRequest(type));
    }
}
