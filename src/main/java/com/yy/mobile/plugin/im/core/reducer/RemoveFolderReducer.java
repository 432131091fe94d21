/*
 * Reducer that deletes one folder by id from the state's FriendListState and returns new
 * FriendListState and ChannelMemberState objects built around the result.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFolderOp;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.FriendFolder;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;

/**
 * Drops one folder.
 */
public final class RemoveFolderReducer implements Reducer<ChannelMemberState, CacheRemoveFolderOp> {

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheRemoveFolderOp action, ChannelMemberState state) {
        // The folders become a SparseArray keyed by int folder id; SparseArray.remove does nothing
        // for an absent key, so an unknown folder id leaves the same folders.
        SparseArray<FriendFolder> folders = state.getRoleInfo().getFolders().toSparseArray();
        folders.remove(action.getFolderId());
        // The edited array goes back through setFolders, and the builder copies the rest of the
        // old FriendListState.
        FriendListState friendListState = new FriendListState.FriendListStateBuilder(state.getRoleInfo())
                .setFolders(folders)
                .create();
        return new ChannelMemberState.ChannelMemberStateBuilder(state).setRoleInfo(friendListState).create();
    }

    @NonNull
    @Override
    public Class<CacheRemoveFolderOp> getActionClass() {
        return CacheRemoveFolderOp.class;
    }
}
