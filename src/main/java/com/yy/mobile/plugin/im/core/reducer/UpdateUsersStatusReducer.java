package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.UpdateUsersStatusAction;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.user.UserInfo;

/**
 * Updates the online state of the known users whose state changed.
 */
public class UpdateUsersStatusReducer implements Reducer<ChannelMemberState, UpdateUsersStatusAction> {

    private final String TAG = "UpdateUsersStatusReducer";

    @NonNull
    @Override
    public ChannelMemberState reduce(UpdateUsersStatusAction action, ChannelMemberState state) {
        return applyUpdateUsersStatus(action, state);
    }

    @NonNull
    @Override
    public Class<UpdateUsersStatusAction> getActionClass() {
        return UpdateUsersStatusAction.class;
    }

    @NonNull
    public ChannelMemberState applyUpdateUsersStatus(UpdateUsersStatusAction action, ChannelMemberState state) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "UpdateUsersStatusReducer, action: %d",
                    CollectionUtils.mapSize(action.getUsersStatus()));
        }
        // An empty status map leaves state as it is.
        if (CollectionUtils.mapSize(action.getUsersStatus()) > 0) {
            // Keys are unboxed to long here, so a null key throws NullPointerException.
            for (long uid : action.getUsersStatus().keySet()) {
                ImUserInfo userInfo = state.getMember(uid);
                UserInfo.OnlineState newStatus = action.getUsersStatus().get(uid);
                // Unknown uids and uids whose state did not change are skipped, so only real
                // changes reach putMember. Comparing with != is exact here because OnlineState
                // values are compared as enum constants.
                if (userInfo != null && userInfo.getOnlineState() != newStatus) {

                    ImUserInfo.ImUserInfoBuilder imUserInfoBuilder = new ImUserInfo.ImUserInfoBuilder(userInfo);
                    imUserInfoBuilder.setOnlineState(newStatus);

                    // Mutates the given state in place, and the same instance is returned below.
                    state.putMember(imUserInfoBuilder.createUserInfo());
                }
            }
        }
        return state;
    }
}
