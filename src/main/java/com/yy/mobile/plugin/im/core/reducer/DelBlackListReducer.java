/*
 * Reducer that removes every listed user id from ChannelMemberState's vip uids and returns a new
 * state holding the shorter list.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.DelBlackListEvent;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes uids from the blacklist.
 */
public final class DelBlackListReducer implements Reducer<ChannelMemberState, DelBlackListEvent> {

    @NonNull
    @Override
    public ChannelMemberState reduce(DelBlackListEvent action, ChannelMemberState state) {
        List<Long> vipUids = new ArrayList<>(state.getVipUids());
        // removeAll drops every occurrence of each id and ignores ids not present; for example [1,
        // 2, 3] minus [2, 9] gives [1, 3]. An empty id list still yields a new state with an equal
        // list.
        vipUids.removeAll(action.getUserIds());
        return new ChannelMemberState.ChannelMemberStateBuilder(state).setVipUids(vipUids).create();
    }

    @NonNull
    @Override
    public Class<DelBlackListEvent> getActionClass() {
        return DelBlackListEvent.class;
    }
}
