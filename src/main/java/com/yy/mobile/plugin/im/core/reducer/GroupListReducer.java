/*
 * Reducer for every GroupAction subtype, editing the group profiles kept as the friends of the
 * state's FriendListState. It copies the current list, applies the one change that the action's
 * concrete class selects, then wraps the list in a new FriendListState and a new
 * ChannelMemberState. An action of any other subtype leaves the copied list as it was.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.action.ClearGroupCacheAction;
import com.yy.mobile.plugin.im.core.action.DeleteGroupAction;
import com.yy.mobile.plugin.im.core.action.GroupAction;
import com.yy.mobile.plugin.im.core.action.GroupChangedAction;
import com.yy.mobile.plugin.im.core.action.ReplaceGroupInfoAction;
import com.yy.mobile.plugin.im.core.convert.ImGroupInfoConverter;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;
import com.yy.mobile.plugin.im.core.friend.model.GroupProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 群列表（FriendListState的friends）的增删改
 */
public final class GroupListReducer implements Reducer<ChannelMemberState, GroupAction> {

    @NonNull
    @Override
    public ChannelMemberState reduce(GroupAction action, ChannelMemberState state) {
        // Working on a copy leaves the old state's list unchanged.
        List<GroupProfile> groups = new ArrayList<>(state.getRoleInfo().getFriends());
        if (action instanceof ClearGroupCacheAction) {
            groups.clear();
        } else if (action instanceof DeleteGroupAction) {
            DeleteGroupAction delete = (DeleteGroupAction) action;
            // The profile is looked up by group and folder id; remove then matches it by equals,
            // and if it is not in the list nothing changes.
            GroupProfile profile = state.getRoleInfo().findFriend(delete.getGroupId(), delete.getFolderId());
            groups.remove(profile);
        } else if (action instanceof GroupChangedAction) {
            for (ImGroupInfo info : ((GroupChangedAction) action).getGroups()) {
                GroupProfile profile = ImGroupInfoConverter.toGroupData(info);
                // Each converted group replaces the equal entry at the same index or is appended,
                // so known groups keep their order and new ones go last. Equality is whatever
                // GroupProfile.equals defines.
                int index = groups.indexOf(profile);
                if (index >= 0) {
                    groups.set(index, profile);
                } else {
                    groups.add(profile);
                }
            }
        } else if (action instanceof ReplaceGroupInfoAction) {
            // Replacement takes the map's values in its iteration order and discards every earlier
            // entry.
            groups = new ArrayList<>(((ReplaceGroupInfoAction) action).getGroupMap().values());
        }
        FriendListState friendListState = new FriendListState.FriendListStateBuilder(state.getRoleInfo())
                .setFriends(groups)
                .create();
        return new ChannelMemberState.ChannelMemberStateBuilder(state).setRoleInfo(friendListState).create();
    }

    /**
     * Returning the base class means reduce itself must tell the subtypes apart with instanceof.
     */
    @NonNull
    @Override
    public Class<GroupAction> getActionClass() {
        return GroupAction.class;
    }
}
