package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheFriendListOp;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;

/**
 * Replaces the friend folders and the blacklist with those of the buddy list reply.
 */
public final class CacheFriendListReducer implements Reducer<ChannelMemberState, CacheFriendListOp> {

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheFriendListOp action, ChannelMemberState state) {
        // The reply holds no groups: the cached ones are kept.
        FriendListState friendListState = new FriendListState.FriendListStateBuilder(action.getFriendListState())
                .setFriends(state.getRoleInfo().getFriends())
                .create();
        return new ChannelMemberState.ChannelMemberStateBuilder(state)
                .setRoleInfo(friendListState)
                .setVipUids(action.getBlackList())
                .create();
    }

    @NonNull
    @Override
    public Class<CacheFriendListOp> getActionClass() {
        return CacheFriendListOp.class;
    }
}
