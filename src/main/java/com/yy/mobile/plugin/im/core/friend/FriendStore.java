/*
 * Holds the one shared friend and member state as a Store over ChannelMemberState. A starting
 * state from ChannelMemberStateBuilder and seventeen reducer instances are handed to init once,
 * when the singleton is built. FriendFolder and FriendListState read current user info through
 * this instance.
 */
package com.yy.mobile.plugin.im.core.friend;

import com.yy.mobile.model.store.Store;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.reducer.*;

public class FriendStore extends Store<ChannelMemberState> {

    /**
     * Created when the class loads. Together with the private constructor, this is the only
     * instance, so every reader of FriendStore.INSTANCE sees the same state.
     */
    public static final FriendStore INSTANCE = new FriendStore();

    /**
     * Private so that no second store with its own state can be created.
     */
    private FriendStore() {
        super();
        // Starts from an empty member state.
        init(new ChannelMemberState.ChannelMemberStateBuilder().create(),
                new AddFriendToFolderReducer(),
                new AddUserInfoReducer(),
                new ClearFriendListReducer(),
                new MergeUserListReducer(),
                new UpdatePortraitReducer(),
                new UpdateUsersStatusReducer(),
                new CacheFriendListReducer(),
                new RemoveFriendsReducer(),
                new ClearFriendsReducer(),
                new SaveFolderMapReducer(),
                new RemoveFolderReducer(),
                new RemoveFriendFromFolderReducer(),
                new UpdateRemarksReducer(),
                new SaveFriendMapReducer(),
                new GroupListReducer(),
                new AddUserToBlacklistReducer(),
                new DelBlackListReducer());
    }

}
