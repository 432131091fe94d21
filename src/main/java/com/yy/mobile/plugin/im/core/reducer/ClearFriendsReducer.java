/*
 * Reducer that empties the members of ChannelMemberState in place.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheClearFriendsOp;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

/**
 * Drops every member.
 */
public final class ClearFriendsReducer implements Reducer<ChannelMemberState, CacheClearFriendsOp> {

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheClearFriendsOp action, ChannelMemberState state) {
        // Unlike the builder-based reducers, this mutates the given state and returns that same
        // instance, so a caller comparing old and new states by reference sees no change.
        state.clearMembers();
        return state;
    }

    @NonNull
    @Override
    public Class<CacheClearFriendsOp> getActionClass() {
        return CacheClearFriendsOp.class;
    }
}
