package com.yy.mobile.plugin.im.core.sdkwrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvato.core.user.UserInfo;
import com.im.outlet.login.ImLogin;
import com.im.server.ImServer;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.plugin.im.core.action.AddUserToBlacklistAction;
import com.yy.mobile.plugin.im.core.action.BuddyMapEvent;
import com.yy.mobile.plugin.im.core.action.CacheFriendListOp;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFriendsOp;
import com.yy.mobile.plugin.im.core.action.DelBlackListEvent;
import com.yy.mobile.plugin.im.core.action.UpdateUsersStatusAction;
import com.yy.mobile.plugin.im.core.event.BuddyListEvent;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;

import io.reactivex.Maybe;
import io.reactivex.observers.TestObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/** ProtocolProcessor against the IM server stand-in, and the rules of FriendStore's reducers. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolProcessorTest {
    private static final long ME = 20001L, FRIEND = 20002L, BLOCKED = 20003L;

    private static <T> T await(Maybe<T> maybe) throws Exception {
        TestObserver<T> observer = maybe.test();
        for (int i = 0; i < 250 && observer.valueCount() == 0 && observer.errorCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    @Test
    public void buddyListBecomesFriendsAndBlacklistPageComesBack() throws Exception {
        ImServer server = ImServer.getInstance();
        server.reset();
        server.addFolder(ME, 1, "friends");
        server.makeFriends(ME, 1, FRIEND, 1);
        AppConfig.getInstance().setContext(RuntimeEnvironment.getApplication());
        ImSdkWrapper sdk = ImSdkWrapper.ImSdkWrapperHolder.getInstance();
        sdk.initialize(RuntimeEnvironment.getApplication().getFilesDir().getPath(), "yymand", "1.0", "1");
        ImLogin.login(ME, "passport", new byte[0], (byte) 0, "", new byte[0], 0, false, 0, false);
        for (int i = 0; i < 100 && server.getSignedInUid() != ME; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        BuddyListEvent event = await(sdk.getBuddyList());
        // What ImFriendCoreImpl does with the reply.
        FriendStore.INSTANCE.dispatch(new CacheFriendListOp(event.getBlockedList(), event.getFriendListState(), event.getBlackList()));
        ChannelMemberState state = FriendStore.INSTANCE.getState();
        assertTrue(state.getRoleInfo().isFavorite(FRIEND));
        assertEquals(Collections.singletonList(FRIEND), state.getRoleInfo().getFolder(1).getMembers());

        assertEquals(Long.valueOf(BLOCKED), await(sdk.addToBlackList(BLOCKED)));
        List<Long> page = await(sdk.queryBlacklist(7, 20, 0));
        assertEquals(Collections.singletonList(BLOCKED), page);
    }

    @Test
    public void reducersChangeMembersFriendsAndBlacklist() {
        FriendStore store = FriendStore.INSTANCE;
        ImUserInfo user = new ImUserInfo.ImUserInfoBuilder().setUserId(30001L)
                .setOnlineState(UserInfo.OnlineState.Offline).createUserInfo();
        store.dispatch(new BuddyMapEvent(Collections.singletonList(user)));
        store.dispatch(new UpdateUsersStatusAction(Collections.singletonMap(30001L, UserInfo.OnlineState.Online)));
        store.dispatch(new UpdateUsersStatusAction(Collections.singletonMap(30009L, UserInfo.OnlineState.Online)));
        assertEquals(UserInfo.OnlineState.Online, store.getState().getMember(30001L).getOnlineState());
        assertEquals(null, store.getState().getMember(30009L));

        store.dispatch(new CacheRemoveFriendsOp(Collections.singletonList(30001L)));
        assertEquals(null, store.getState().getMember(30001L));

        store.dispatch(new AddUserToBlacklistAction(30005L));
        store.dispatch(new AddUserToBlacklistAction(30005L));
        assertEquals(1, Collections.frequency(store.getState().getVipUids(), 30005L));
        store.dispatch(new DelBlackListEvent(Collections.singletonList(30005L)));
        assertFalse(store.getState().getVipUids().contains(30005L));
    }
}
