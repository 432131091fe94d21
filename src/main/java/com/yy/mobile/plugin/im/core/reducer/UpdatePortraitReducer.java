/*
 * Reducer for PortraitUpdateEvent that rebuilds a known user's portrait ShareCard from a map of
 * size-keyed URLs. It writes the updated user back into the same state and returns that state. A
 * uid not found in the role info leaves the state unchanged.
 */
package com.yy.mobile.plugin.im.core.reducer;

import android.support.annotation.NonNull;
import android.util.Log;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.plugin.im.core.action.PortraitUpdateEvent;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.ShareCard;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

import java.util.Map;

public final class UpdatePortraitReducer implements Reducer<ChannelMemberState, PortraitUpdateEvent> {

    private static final String TAG = "UpdatePortraitReducer";

    @NonNull
    @Override
    public ChannelMemberState reduce(PortraitUpdateEvent action, ChannelMemberState state) {
        return applyUpdatePortrait(action, state);
    }

    @NonNull
    @Override
    public Class<PortraitUpdateEvent> getActionClass() {
        return PortraitUpdateEvent.class;
    }

    @NonNull
    public ChannelMemberState applyUpdatePortrait(PortraitUpdateEvent action, ChannelMemberState state) {
        Log.d(TAG, "UpdatePortraitReducer, action: " + action.getUid() + ":" + action.getPortraitUrls());
        final ImUserInfo oldUserInfo = state.getRoleInfo().getUserInfo(action.getUid());
        if (oldUserInfo != null) {
            // The map must be non-null once a user is found, since each field read calls map.get.
            Map<?, ?> map = action.getPortraitUrls();

            // Starts from the old portrait and then sets fields from the size keys: "60*60" to
            // url, "100*100" to both title and icon url, "144*144" to subtitle, "640*640" to
            // content. A missing key passes null to its setter, and a non-String value throws
            // ClassCastException.
            ShareCard shareCard = new ShareCard.ShareCardBuilder(oldUserInfo.getPortrait())
                    .setUrl((String) map.get("60*60"))
                    .setTitle((String) map.get("100*100"))
                    .setIconUrl((String) map.get("100*100"))
                    .setSubtitle((String) map.get("144*144"))
                    .setContent((String) map.get("640*640"))
                    .create();

            // The copy builder changes only the portrait. putMember then stores the new user in
            // the same state object, which is returned as is.
            ImUserInfo newUserInfo = new ImUserInfo.ImUserInfoBuilder(oldUserInfo).setPortrait(shareCard).createUserInfo();
            state.putMember(newUserInfo);
        }
        return state;
    }

}
