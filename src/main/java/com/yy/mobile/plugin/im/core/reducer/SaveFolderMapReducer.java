/*
 * Reducer that rebuilds the folders from a folder-to-uids map and a name map, and recomputes the
 * favorite ids as the union of all folder members.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheSaveFolderMapOp;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Replaces the folders; their members become the friend ids.
 */
public final class SaveFolderMapReducer implements Reducer<ChannelMemberState, CacheSaveFolderMapOp> {

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheSaveFolderMapOp action, ChannelMemberState state) {
        // The set starts empty, so old favorite ids that are in no folder of the map are dropped,
        // and a uid in two folders counts once. For example {1: [10, 11], 2: [11, 12]} gives {10,
        // 11, 12}, and an empty map gives an empty set.
        Set<Long> favoriteIds = new HashSet<>();
        for (List<Long> uids : action.getFolderMap().values()) {
            favoriteIds.addAll(uids);
        }
        FriendListState friendListState = new FriendListState.FriendListStateBuilder(state.getRoleInfo())
                .setFoldersFrom(action.getFolderMap(), action.getFolderNameMap())
                .setFavoriteIds(favoriteIds)
                .create();
        return new ChannelMemberState.ChannelMemberStateBuilder(state).setRoleInfo(friendListState).create();
    }

    @NonNull
    @Override
    public Class<CacheSaveFolderMapOp> getActionClass() {
        return CacheSaveFolderMapOp.class;
    }
}
