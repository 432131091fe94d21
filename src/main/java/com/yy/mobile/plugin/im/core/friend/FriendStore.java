package com.yy.mobile.plugin.im.core.friend;

import com.yy.mobile.model.Reducer;
import com.yy.mobile.model.store.Store;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;

/**
 * Process-wide store holding the member state that FriendFolder and FriendListState read user info
 * from.
 */
public class FriendStore extends Store<ChannelMemberState> {

    public static final FriendStore INSTANCE = new FriendStore();

    private FriendStore() {
        super();
        // Starts from an empty member state and registers no reducers.
        init(new ChannelMemberState.ChannelMemberStateBuilder().create(), new Reducer[0]);
    }

}
