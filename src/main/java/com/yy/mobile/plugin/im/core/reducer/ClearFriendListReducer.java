package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheClearAllOp;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

import java.util.Collections;

public class ClearFriendListReducer implements Reducer<ChannelMemberState, CacheClearAllOp> {

    private static final String TAG = "ClearFriendListReducer";

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheClearAllOp action, ChannelMemberState state) {
        return applyClearFriendList(action, state);
    }

    @NonNull
    @Override
    public Class<CacheClearAllOp> getActionClass() {
        return CacheClearAllOp.class;
    }


    @NonNull
    public ChannelMemberState applyClearFriendList(CacheClearAllOp action, ChannelMemberState state) {
        Log.d(TAG, "ClearFriendListReducer");
        // Starts from the current friend list state so that any parts other than the folders and
        // favorite ids carry over.
        FriendListState.FriendListStateBuilder friendListStateBuilder = new FriendListState.FriendListStateBuilder(state.getRoleInfo());

        // Both folder maps become empty. Collections.emptyMap is immutable, so the builder must
        // not write into them.
        friendListStateBuilder.setFoldersFrom(Collections.emptyMap(), Collections.emptyMap());
        // The favorite ids go with the folders: the next account's friends come from its own
        // database or buddy list.
        friendListStateBuilder.setFavoriteIds(Collections.<Long>emptySet());

        //generates new ChannelMemberState with new FriendListState.
        ChannelMemberState.ChannelMemberStateBuilder channelMemberStateBuilder = new ChannelMemberState.ChannelMemberStateBuilder(state);
        // The cleared friend list goes into a copy of state. The rest of state is kept.
        channelMemberStateBuilder.setRoleInfo(friendListStateBuilder.create());

        return channelMemberStateBuilder.create();
    }
}
