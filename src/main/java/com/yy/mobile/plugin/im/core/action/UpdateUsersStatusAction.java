/*
 * Action carrying a map from user id to online state, read by the users-status reducer. The map
 * reference is stored and returned as given, so later changes the caller makes to it show through
 * getUsersStatus.
 */
package com.yy.mobile.plugin.im.core.action;

import com.yy.mobile.model.Action;
import com.garvato.core.user.UserInfo;

import java.util.Map;

public class UpdateUsersStatusAction implements Action {

    private final Map<Long, UserInfo.OnlineState> usersStatus;

    public UpdateUsersStatusAction(Map<Long, UserInfo.OnlineState> usersStatus) {
        this.usersStatus = usersStatus;
    }

    @Override
    public String getActionTypeName() {
        return "com.yy.mobile.plugin.im.core.model.action.UpdateUsersStatusAction";
    }

    public Map<Long, UserInfo.OnlineState> getUsersStatus() {
        return usersStatus;
    }

}
