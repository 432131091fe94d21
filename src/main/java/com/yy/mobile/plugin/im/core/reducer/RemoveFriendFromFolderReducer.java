/*
 * Reducer that takes one uid out of a folder by delegating to FriendListState.removeFromFolders
 * with the action's uid and folder id, then wraps the returned state in a new ChannelMemberState.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFriendFromFolderOp;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

/**
 * Takes a friend out of the folders.
 */
public final class RemoveFriendFromFolderReducer implements Reducer<ChannelMemberState, CacheRemoveFriendFromFolderOp> {

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheRemoveFriendFromFolderOp action, ChannelMemberState state) {
        // All the folder logic lives in removeFromFolders; this reducer only carries the rest of
        // the state across through the builder.
        return new ChannelMemberState.ChannelMemberStateBuilder(state)
                .setRoleInfo(state.getRoleInfo().removeFromFolders(action.getUid(), action.getFolderId()))
                .create();
    }

    @NonNull
    @Override
    public Class<CacheRemoveFriendFromFolderOp> getActionClass() {
        return CacheRemoveFriendFromFolderOp.class;
    }
}
