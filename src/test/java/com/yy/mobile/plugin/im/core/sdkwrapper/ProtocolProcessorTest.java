/*
 * Drives FriendStore reducers by dispatching actions to the shared FriendStore.INSTANCE and
 * reading getState after each. Status updates change only users already present, removing a friend
 * drops the member, adding the same uid to the blacklist twice stores it once, and deleting takes
 * it out. Since the store is a singleton, the 300xx uids keep these checks apart.
 */
package com.yy.mobile.plugin.im.core.sdkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.garvato.core.user.UserInfo;
import com.yy.mobile.plugin.im.core.action.AddUserToBlacklistAction;
import com.yy.mobile.plugin.im.core.action.BuddyMapEvent;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFriendsOp;
import com.yy.mobile.plugin.im.core.action.DelBlackListEvent;
import com.yy.mobile.plugin.im.core.action.UpdateUsersStatusAction;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/** The rules of FriendStore's reducers. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolProcessorTest {
    @Test
    public void reducersChangeMembersFriendsAndBlacklist() {
        FriendStore store = FriendStore.INSTANCE;
        ImUserInfo user = new ImUserInfo.ImUserInfoBuilder().setUserId(30001L)
                .setOnlineState(UserInfo.OnlineState.Offline).createUserInfo();
        // Seeds the member map with one user, 30001, starting offline.
        store.dispatch(new BuddyMapEvent(Collections.singletonList(user)));
        store.dispatch(new UpdateUsersStatusAction(Collections.singletonMap(30001L, UserInfo.OnlineState.Online)));
        // 30009 was never added, so its status update must not create a member.
        store.dispatch(new UpdateUsersStatusAction(Collections.singletonMap(30009L, UserInfo.OnlineState.Online)));
        assertEquals(UserInfo.OnlineState.Online, store.getState().getMember(30001L).getOnlineState());
        assertEquals(null, store.getState().getMember(30009L));

        // Removing 30001 leaves getMember returning null.
        store.dispatch(new CacheRemoveFriendsOp(Collections.singletonList(30001L)));
        assertEquals(null, store.getState().getMember(30001L));

        store.dispatch(new AddUserToBlacklistAction(30005L));
        store.dispatch(new AddUserToBlacklistAction(30005L));
        // Two adds of 30005 leave a single entry.
        assertEquals(1, Collections.frequency(store.getState().getVipUids(), 30005L));
        store.dispatch(new DelBlackListEvent(Collections.singletonList(30005L)));
        assertFalse(store.getState().getVipUids().contains(30005L));
    }
}
