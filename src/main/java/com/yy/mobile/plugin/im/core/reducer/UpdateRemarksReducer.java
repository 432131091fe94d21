/*
 * Reducer that writes each remark from a uid-to-text map onto the matching member, mutating the
 * state in place and returning it.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.CacheBuddyRemarkOp;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

import java.util.Map;

/**
 * Sets the remarks of users, adding the users not yet known.
 */
public final class UpdateRemarksReducer implements Reducer<ChannelMemberState, CacheBuddyRemarkOp> {

    @NonNull
    @Override
    public ChannelMemberState reduce(CacheBuddyRemarkOp action, ChannelMemberState state) {
        for (Map.Entry<Long, String> remark : action.getRemarks().entrySet()) {
            // Each rebuilt info starts from whatever getMember returns for the key, then takes the
            // key as its user id and the new remark; putMember stores it. An empty map returns the
            // state untouched.
            state.putMember(new ImUserInfo.ImUserInfoBuilder(state.getMember(remark.getKey()))
                    .setUserId(remark.getKey())
                    .setRemarks(remark.getValue())
                    .createUserInfo());
        }
        return state;
    }

    @NonNull
    @Override
    public Class<CacheBuddyRemarkOp> getActionClass() {
        return CacheBuddyRemarkOp.class;
    }
}
