/*
 * Reducer that appends one user id to ChannelMemberState's vip uid list and returns a new state
 * built from the old one with the longer list.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.AddUserToBlacklistAction;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

import java.util.ArrayList;
import java.util.List;

/**
 * Adds one uid to the blacklist.
 */
public final class AddUserToBlacklistReducer implements Reducer<ChannelMemberState, AddUserToBlacklistAction> {

    @NonNull
    @Override
    public ChannelMemberState reduce(AddUserToBlacklistAction action, ChannelMemberState state) {
        // A uid that is already present returns the same state object, so this reducer adds no
        // duplicate.
        if (state.getVipUids().contains(action.getUserId())) {
            return state;
        }
        // The list is copied before the add, so the old state's list is left as it was.
        List<Long> vipUids = new ArrayList<>(state.getVipUids());
        vipUids.add(action.getUserId());
        return new ChannelMemberState.ChannelMemberStateBuilder(state).setVipUids(vipUids).create();
    }

    @NonNull
    @Override
    public Class<AddUserToBlacklistAction> getActionClass() {
        return AddUserToBlacklistAction.class;
    }
}
