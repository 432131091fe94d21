/*
 * Reducer that stores the action's users into the state's members.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheSaveFriendMapOp;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

/**
 * Puts the cached friends into the members.
 */
public final class SaveFriendMapReducer implements Reducer<ChannelMemberState, CacheSaveFriendMapOp> {

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheSaveFriendMapOp action, ChannelMemberState state) {
        // putMembers edits the incoming state and that same instance is returned, so no new
        // ChannelMemberState is made and the old reference already shows the added users.
        state.putMembers(action.getUsers());
        return state;
    }

    @NonNull
    @Override
    public Class<CacheSaveFriendMapOp> getActionClass() {
        return CacheSaveFriendMapOp.class;
    }
}
