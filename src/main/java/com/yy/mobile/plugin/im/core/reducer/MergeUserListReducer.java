/*
 * Reducer that merges the uids from an AddBlackListEvent into the state's vip uid list. It returns
 * a new ChannelMemberState, built from the old one, with only that list replaced.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.AddBlackListEvent;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.util.CollectionUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 拉黑名单数据合并
 */
public final class MergeUserListReducer implements Reducer<ChannelMemberState, AddBlackListEvent> {

    @NonNull
    @Override
    public ChannelMemberState reduce(AddBlackListEvent action, ChannelMemberState state) {
        return applyMergeUserList(action, state);
    }

    @NonNull
    @Override
    public Class<AddBlackListEvent> getActionClass() {
        return AddBlackListEvent.class;
    }

    @NonNull
    public ChannelMemberState applyMergeUserList(AddBlackListEvent action, ChannelMemberState state) {
        // Sizes the set for the case where the two sources share no uids.
        int initSize = CollectionUtils.size(state.getVipUids()) + CollectionUtils.size(action.getUids());

        // LinkedHashSet drops duplicates and keeps first-seen order: existing uids stay in place
        // and new ones follow in event order. Example: state [3, 1] plus event [1, 5] gives [3, 1,
        // 5].
        Set<Long> newVipUids = new LinkedHashSet<>(initSize);
        // Both collections must be non-null, because addAll throws NullPointerException on null.
        newVipUids.addAll(state.getVipUids());
        newVipUids.addAll(action.getUids());

        ChannelMemberState.ChannelMemberStateBuilder channelMemberStateBuilder = new ChannelMemberState.ChannelMemberStateBuilder(state);
        channelMemberStateBuilder.setVipUids(new ArrayList<>(newVipUids));
        return channelMemberStateBuilder.create();
    }
}
