/*
 * Reducer for AddFriendToFolderAction. It builds a new ChannelMemberState from the incoming one
 * through its builder and replaces only the role info, using the result of adding the friend uid
 * to the action's folder. getActionClass returns the same action type that reduce takes.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.AddFriendToFolderAction;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

public class AddFriendToFolderReducer implements Reducer<ChannelMemberState, AddFriendToFolderAction> {

    private static final String TAG = "AddFriendToFolderReduce";

    @NonNull
    @Override
    public ChannelMemberState reduce(AddFriendToFolderAction action, ChannelMemberState state) {
        return applyAddFriendToFolder(action, state);
    }

    @NonNull
    @Override
    public Class<AddFriendToFolderAction> getActionClass() {
        return AddFriendToFolderAction.class;
    }

    @NonNull
    public ChannelMemberState applyAddFriendToFolder(AddFriendToFolderAction action, ChannelMemberState state) {
        Log.d(TAG, "AddFriendToFolderReducer, action: " + action.getFriendUid() + " " + action.getFolderId());
        ChannelMemberState.ChannelMemberStateBuilder channelMemberStateBuilder = new ChannelMemberState.ChannelMemberStateBuilder(state);
        // state.getRoleInfo() must be non-null here. The value addToFolder returns becomes the new
        // role info, and the builder seeded from state supplies the other parts.
        channelMemberStateBuilder.setRoleInfo(state.getRoleInfo().addToFolder(action.getFriendUid(), action.getFolderId()));
        return channelMemberStateBuilder.create();
    }
}
