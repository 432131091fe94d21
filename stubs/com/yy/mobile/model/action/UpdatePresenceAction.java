// Stand-in for the host app's presence action (host framework): the signed-in user's new online state for the host store.
package com.yy.mobile.model.action;

import com.garvato.core.user.UserInfo;
import com.yy.mobile.model.Action;

public class UpdatePresenceAction implements Action {
    private final UserInfo.OnlineState onlineState;

    public UpdatePresenceAction(UserInfo.OnlineState onlineState) {
        this.onlineState = onlineState;
    }

    public UserInfo.OnlineState getOnlineState() {
        return onlineState;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.model.action.UpdatePresenceAction";
    }
}
