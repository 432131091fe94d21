/*
 * Holds a snapshot of the friend list: GroupProfile entries, folders keyed by id in a sparse
 * array, and a set of favorite ids. States are made through FriendListStateBuilder, whose create()
 * makes sure a folder with DEFAULT_FOLDER's id exists. addToFolder and removeFromFolders return a
 * new state from a builder seeded with this one. sortAllFolders instead reorders the members of
 * the existing folders in place. Lookups scan friends in list order and return the first match.
 */
package com.yy.mobile.plugin.im.core.friend.model;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.yy.mobile.model.collection.CappedSet;
import com.yy.mobile.model.collection.ReadOnlyList;
import com.yy.mobile.model.collection.ReadOnlySparseArray;
import com.yy.mobile.model.store.State;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class FriendListState extends State {

    private static final String TAG = "FriendList";

    public static final class FriendListStateBuilder extends Builder<FriendListState> {

        private List<GroupProfile> friends;
        private SparseArray<FriendFolder> folders;
        private Set<Long> favoriteIds;

        @NonNull
        @Override
        public State build() {
            return create();
        }

        public FriendListStateBuilder() {
            super();
        }

        /**
         * Takes the previous friends and favoriteIds objects as they are, and the folders as the
         * SparseArray returned by toSparseArray.
         */
        public FriendListStateBuilder(FriendListState previous) {
            super(previous);
            if (previous != null) {
                this.friends = previous.friends;
                this.folders = previous.folders.toSparseArray();
                this.favoriteIds = previous.favoriteIds;
            }
        }

        public FriendListStateBuilder setFavoriteIds(Set<Long> favoriteIds) {
            this.favoriteIds = favoriteIds;
            return this;
        }

        @NonNull
        public FriendListState create() {
            // The folders array is filled in here, so a SparseArray passed to setFolders gains the
            // default folder itself.
            if (folders == null) {
                folders = new SparseArray<>();
            }
            // An existing folder with the default id is kept and not replaced.
            if (folders.get(DEFAULT_FOLDER.getId()) == null) {
                folders.put(DEFAULT_FOLDER.getId(), DEFAULT_FOLDER);
            }

            return new FriendListState(this);
        }

        public FriendListStateBuilder setFriends(List<GroupProfile> friends) {
            this.friends = friends;
            return this;
        }

        public FriendListStateBuilder setFolders(SparseArray<FriendFolder> folders) {
            this.folders = folders;
            return this;
        }

        /**
         * Builds one folder per name entry. With names {1:"A", 2:"B"} and uids {1:[10, 11],
         * 3:[12]}, this gives folder 1 with [10, 11] and folder 2 empty, since a null list makes
         * an empty folder. Id 3 is dropped because it has no name.
         */
        public FriendListStateBuilder setFoldersFrom(Map<Integer, List<Long>> folderToUids, Map<Integer, String> folderIdToNames) {
            this.folders = new SparseArray<>(folderIdToNames.size());
            for (Map.Entry<Integer, String> folderIdToName : folderIdToNames.entrySet()) {
                FriendFolder folder = new FriendFolder(folderIdToName.getKey(),
                        folderIdToName.getValue(),
                        folderToUids.get(folderIdToName.getKey()));
                this.folders.put(folderIdToName.getKey(), folder);
            }
            return this;
        }
    }

    /**
     * Id 1 with no members. This one instance is placed into every state built whose folders lack
     * id 1.
     */
    private static final FriendFolder DEFAULT_FOLDER = new FriendFolder(1, "我的好友", Collections.<Long>emptyList());

    public static FriendListState createEmpty() {
        return new FriendListStateBuilder()
                .setFolders(new SparseArray<FriendFolder>())
                .setFavoriteIds(new HashSet<Long>())
                .setFriends(new ArrayList<GroupProfile>())
                .create();
    }


    private final ReadOnlyList<GroupProfile> friends;
    private final ReadOnlySparseArray<FriendFolder> folders;
    private final CappedSet<Long> favoriteIds;

    private FriendListState(FriendListStateBuilder builder) {
        super(builder);
        // Null builder fields become empty collections, so getters never hand out null.
        this.friends = new ReadOnlyList<>(builder.friends == null ? Collections.<GroupProfile>emptyList() : builder.friends);
        this.folders = new ReadOnlySparseArray<>(builder.folders == null ? new SparseArray<FriendFolder>(0) : builder.folders);
        this.favoriteIds = new CappedSet<>(builder.favoriteIds == null ? Collections.<Long>emptySet() : builder.favoriteIds);
    }

    public ReadOnlySparseArray<FriendFolder> getFolders() {
        return folders;
    }

    public CappedSet<Long> getFavoriteIds() {
        return favoriteIds;
    }


    /**
     * The first profile in list order wins. For example, groupId 100 with subId 0 matches a
     * profile (100, 100).
     */
    public GroupProfile findFriend(long groupId, long subId) {
        for (GroupProfile profile : friends) {
            // a subId of 0 matches a profile whose sub group equals its group
            if ((profile.getGroupId() == groupId && profile.getSubGroupId() == subId) ||
                    (subId == 0 && profile.getGroupId() == groupId && profile.getSubGroupId() == groupId)) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Out-of-range positions return null instead of throwing.
     */
    public GroupProfile getFriend(int position) {
        if (position < 0 || position >= friends.size()) {
            return null;
        } else {
            return friends.get(position);
        }
    }

    public int getFriendCount() {
        return friends.size();
    }

    public ReadOnlyList<GroupProfile> getFriends() {
        return friends;
    }

    /**
     * Matches the uid against the sub group id, not the group id.
     */
    public GroupProfile findFriendByUid(long uid) {
        for (GroupProfile profile : friends) {
            if (profile.getSubGroupId() == uid) {
                return profile;
            }
        }
        return null;
    }

    public GroupProfile findFriendByTargetId(long targetId) {
        for (GroupProfile profile : friends) {
            if (profile.getOwnerId() == targetId) {
                return profile;
            }
        }
        return null;
    }

    /**
     * Uses the same match as findFriend, but when both ids are 0 it returns false without
     * scanning, so a (0, 0) profile is never reported.
     */
    public boolean hasFriend(long groupId, long subId) {
        if (groupId != 0 || subId != 0) {
            for (GroupProfile profile : friends) {
                if ((profile.getGroupId() == groupId && profile.getSubGroupId() == subId) ||
                        (subId == 0 && profile.getGroupId() == groupId && profile.getSubGroupId() == groupId)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isFriend(long channelId) {
        for (GroupProfile profile : friends) {
            // Matches only profiles without a distinct sub group.
            if (profile.getGroupId() == channelId && !profile.hasDistinctSubGroup()) {
                return true;
            }
        }
        return false;
    }

    public GroupProfile findActiveFriend(long userId) {
        for (GroupProfile profile : friends) {
            if (profile.getGroupId() == userId && !profile.hasDistinctSubGroup()) {
                return profile;
            }
        }
        return null;
    }

    public boolean hasFavorites() {
        return favoriteIds.size() > 0;
    }

    public boolean isFavorite(long uid) {
        return favoriteIds.contains(uid);
    }

    public ImUserInfo getUserInfo(long uid) {
        // Reads the store's current state, not this snapshot, so the result can differ from the
        // state this object came from.
        return FriendStore.INSTANCE.getState().getMember(uid);
    }

    /**
     * An unknown folder id returns this state unchanged. Otherwise the uid is added through
     * addMembers and also made a favorite if it is not one already. For example, adding uid 9 to
     * folder 2 gives a new state with 9 in folder 2 and in the favorites.
     */
    public FriendListState addToFolder(long uid, int folderId) {
        FriendFolder folder = folders.get(folderId);
        if (folder != null) {
            FriendFolder updatedFolder = folder.addMember(uid);
            FriendListStateBuilder builder = new FriendListStateBuilder(this);
            SparseArray<FriendFolder> updatedFolders = folders.toSparseArray();
            updatedFolders.put(folderId, updatedFolder);
            builder.setFolders(updatedFolders);
            if (!favoriteIds.contains(uid)) {
                // The favorites are copied into a new set, so this state's set is not altered.
                Set<Long> uids = new HashSet<>(favoriteIds);
                uids.add(uid);
                builder.setFavoriteIds(uids);
            }
            return builder.create();
        }
        return this;
    }

    public FriendListState removeFromFolders(long uid, int folderId) {
        // Removes the uid from every folder and keys the new array by each folder's own id.
        // Favorites are left as they are.
        SparseArray<FriendFolder> updatedFolders = new SparseArray<>();
        for (int i = 0; i < folders.size(); i ++) {
            FriendFolder updated = folders.valueAt(i).removeMember(uid);
            updatedFolders.put(updated.getId(), updated);
        }
        FriendListStateBuilder builder = new FriendListStateBuilder(this);
        builder.setFolders(updatedFolders);
        return builder.create();
    }

    /**
     * Mutates the folders shared with this state, and with any state built from it, using current
     * user info from the store.
     */
    public void sortAllFolders() {
        Logger.info(TAG, "sortMembersInAllFolder");
        ReadOnlySparseArray<FriendFolder> folders = this.folders;
        for (int i = 0; i < folders.size(); i ++) {
            FriendFolder folder = folders.valueAt(i);
            folder.sortMembers();
        }
    }

    public FriendFolder getFolder(int folderId) {
        return folders.get(folderId);
    }
}
