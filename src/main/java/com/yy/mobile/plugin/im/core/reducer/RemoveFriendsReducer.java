/*
 * Reducer that drops the action's uids in two places: the state's members, edited in place, and
 * the FriendListState's favorite ids, rebuilt as a new set inside a new state.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFriendsOp;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;

import java.util.HashSet;
import java.util.Set;

/**
 * Drops users from the members and from the friend ids.
 */
public final class RemoveFriendsReducer implements Reducer<ChannelMemberState, CacheRemoveFriendsOp> {

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheRemoveFriendsOp action, ChannelMemberState state) {
        // removeMembers changes the incoming state object itself, so the old state loses these
        // members too; the builder then copies from that already-edited state.
        state.removeMembers(action.getUids());
        // Copying into a HashSet lets removeAll run without touching the old state's favorite ids.
        Set<Long> favoriteIds = new HashSet<>(state.getRoleInfo().getFavoriteIds());
        favoriteIds.removeAll(action.getUids());
        return new ChannelMemberState.ChannelMemberStateBuilder(state)
                .setRoleInfo(new FriendListState.FriendListStateBuilder(state.getRoleInfo()).setFavoriteIds(favoriteIds).create())
                .create();
    }

    @NonNull
    @Override
    public Class<CacheRemoveFriendsOp> getActionClass() {
        return CacheRemoveFriendsOp.class;
    }
}
