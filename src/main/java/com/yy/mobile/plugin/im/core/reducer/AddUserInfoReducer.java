/*
 * Reducer for BuddyMapEvent that merges the event's users into the existing ChannelMemberState and
 * returns that same instance. Unlike the builder-based reducers, it changes the state in place
 * instead of creating a new one.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.BuddyMapEvent;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;

public class AddUserInfoReducer implements Reducer<ChannelMemberState, BuddyMapEvent> {

    private static final String TAG = "AddUserInfoReducer";

    @NonNull
    @Override
    public ChannelMemberState reduce(BuddyMapEvent action, ChannelMemberState state) {
        return applyAddUserInfo(action, state);
    }

    @NonNull
    @Override
    public Class<BuddyMapEvent> getActionClass() {
        return BuddyMapEvent.class;
    }

    @NonNull
    public ChannelMemberState applyAddUserInfo(BuddyMapEvent action, ChannelMemberState state) {
        // The count message is built only when the log level is not above debug, which saves the
        // string concatenation otherwise.
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "AddFriendReducer, action users count: " +
                    CollectionUtils.mapSize(action.getUsers()));
        }
        // Mutates state directly, so anything holding this reference sees the added members.
        state.putMembers(action.getUsers());
        return state;
    }
}
