/*
 * Keeps a named, numbered folder of user ids, ordered with online users first and then offline,
 * invisible or unknown ones. Online state is read from FriendStore.INSTANCE's role info when a
 * sort runs. The add and remove methods leave this folder unchanged: they copy the current order,
 * edit the copy and build a new FriendFolder, whose constructor drops nulls and sorts again.
 * sortMembers is public and reorders the list in place under a lock on it, so the order reflects
 * user info as of the last sort.
 */
package com.yy.mobile.plugin.im.core.friend.model;

import android.support.annotation.NonNull;

import com.yy.mobile.model.collection.ReadOnlyList;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class FriendFolder {

    private static final String TAG = "Folder";

    private final int id;
    private final String name;
    /*
     * An ordered chain of all members
     */
    private final List<Long> members;
    /*
     * An ordered read-only view of members.
     * Should prevent external access to members.
     */
    private final ReadOnlyList<Long> memberView;

    /**
     * A null or empty list gives an empty folder; otherwise the caller's list is copied, so later
     * changes to it do not reach the folder. For example, [5, null, 7] becomes [5, 7] and is then
     * sorted by online state before memberView wraps it.
     */
    public FriendFolder(int id, String name, List<Long> members) {
        this.id = id;
        this.name = name;
        this.members = CollectionUtils.isEmpty(members) ? new ArrayList<Long>() : new ArrayList<>(members);
        List<Long> needToRemove = new ArrayList<>();
        // removeAll drops every element equal to one in the given collection, so all null entries
        // go, not just the first. This also keeps the unboxing loop in sortMembers from meeting a
        // null.
        needToRemove.add(null);
        synchronized (this.members) {
            this.members.removeAll(needToRemove);
        }
        sortMembers();
        this.memberView = new ReadOnlyList<>(this.members, true);
    }

    /**
     * Returns a fresh ArrayList each call, so callers may change it freely without affecting the
     * folder.
     */
    public List<Long> getMembers() {
        List<Long> copyMembers = new ArrayList<>(memberView.size());
        copyMembers.addAll(memberView);
        return copyMembers;
    }

    /*
     * Online members first, then offline, invisible or unknown ones
     */
    public void sortMembers() {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "sortMembers, folder name: %s", name);
        }
        synchronized (members) {
            List<Long> onlineMembers = new ArrayList<>();
            List<Long> offlineMembers = new ArrayList<>();
            // Iterates over a copy because members is cleared and refilled below.
            for (long id : new ArrayList<>(members)) {
                ImUserInfo userInfo = FriendStore.INSTANCE.getState().getRoleInfo().getUserInfo(id);
                // A user with no info is treated as offline and goes after the online ones.
                if (userInfo == null) {
                    offlineMembers.add(id);
                } else if (userInfo.getOnlineState() == UserInfo.OnlineState.Offline || userInfo.getOnlineState() == UserInfo.OnlineState.Invisible) {
                    offlineMembers.add(id);
                } else {
                    onlineMembers.add(id);
                }
            }
            // The split is stable, so order within each group is kept. For example, [A offline, B
            // online, C unknown, D online] becomes [B, D, A, C].
            members.clear();
            members.addAll(onlineMembers);
            members.addAll(offlineMembers);
        }
    }

    public FriendFolder removeMember(long id) {
        return removeMembers(Collections.singletonList(id));
    }

    /**
     * Every occurrence of each given id is removed, and ids that are absent are ignored. A new
     * folder is returned even when nothing changed.
     */
    public FriendFolder removeMembers(List<Long> ids) {
        List<Long> copyMembers = new ArrayList<>(memberView.size());
        copyMembers.addAll(memberView);
        copyMembers.removeAll(ids);
        return new FriendFolder(id, name, copyMembers);
    }

    public FriendFolder addMember(long id) {
        return addMembers(Collections.singletonList(id));
    }

    /*
     * Moves existing ids to the end; returns this folder when nothing is given
     */
    public FriendFolder addMembers(@NonNull List<Long> newMembers) {
        // The null check still guards callers that pass null despite the annotation.
        if (newMembers == null || newMembers.size() == 0) {
            return this;
        }
        List<Long> copyMembers = new ArrayList<>(memberView.size() + newMembers.size());
        copyMembers.addAll(memberView);
        // Removing first moves ids already present instead of duplicating them. For example, [1,
        // 2, 3] plus [2, 4] gives [1, 3, 2, 4]. The constructor then re-sorts, so new ids end up
        // last only within their online or offline group.
        copyMembers.removeAll(newMembers);
        copyMembers.addAll(newMembers); // newly added ones should be at the end of queue
        return new FriendFolder(id, name, copyMembers);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Raw comparator that casts to Long and orders by the same online-first rule as sortMembers.
     * Equal ids compare as 0.
     */
    private static final Comparator<Long> MEMBER_ORDER = new Comparator() {
        @Override
        public int compare(final Object o1, final Object o2) {
            return compareIds((Long) o1, (Long) o2);
        }

        public int compareIds(final Long id1, final Long id2) {
            if(id1.longValue() == id2.longValue()) {
                return 0;
            } else {
                return compareOnline(FriendStore.INSTANCE.getState().getRoleInfo().getUserInfo(id1), FriendStore.INSTANCE.getState().getRoleInfo().getUserInfo(id2));
            }
        }


        /*
         * uid with no context info should be put at the end of list (as offline)
         */
        private int compareOnline(ImUserInfo u1, ImUserInfo u2) {
            // If both users are null, the result is 0. If one is null, it sorts after the other.
            // If both are present, online maps to 1 and offline or invisible to 0, and u2Value -
            // u1Value puts online first: u1 online with u2 offline gives 0 - 1 = -1.
            if (null != u1 || null != u2) { // one of them is not null
                if(null == u1) {
                    return 1; // one without context info goes last
                } else if(null == u2) {
                    return -1; // one without context info goes last
                } else { // both are not null
                    int u1Value =  (u1.getOnlineState() == UserInfo.OnlineState.Offline || u1.getOnlineState() == UserInfo.OnlineState.Invisible) ? 0 : 1;
                    int u2Value =  (u2.getOnlineState() == UserInfo.OnlineState.Offline || u2.getOnlineState() == UserInfo.OnlineState.Invisible) ? 0 : 1;
                    return u2Value - u1Value;
                }
            }
            return 0;
        }
    };
}
