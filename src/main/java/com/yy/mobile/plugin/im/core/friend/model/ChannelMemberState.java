/*
 * Holds a channel's member roster plus role info, VIP and guest uid lists, a member count, an
 * online state and a main member, as a State built through ChannelMemberStateBuilder. Every field
 * is final and set once from the builder, but the uid-keyed member map itself stays mutable: the
 * put, remove and clear methods change it in place, each while holding a lock on the map. A
 * builder seeded from an existing state takes that state's map object rather than a copy, so
 * states derived from one another see the same member edits.
 */
package com.yy.mobile.plugin.im.core.friend.model;

import android.support.annotation.NonNull;
import android.support.v4.util.ArrayMap;

import com.yy.mobile.model.collection.WrappedList;
import com.yy.mobile.model.store.State;
import com.yy.mobile.util.optional.OptionalValue;
import com.garvato.core.user.UserInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ChannelMemberState extends State {

    private static final String TAG = "ImState";

    /**
     * Returned by getRoleInfo when roleInfo is null; this one instance is shared by every state.
     */
    private static final FriendListState DEFAULT_INFO = FriendListState.createEmpty();

    /**
     * Member roster keyed by user id; the only part that changes after construction, and every
     * access locks on this map.
     */
    private final ArrayMap<Long, ImUserInfo> members;
    private final FriendListState roleInfo;
    private final WrappedList<Long> vipUids;
    private final WrappedList<Long> guestUids;
    private final int memberCount;
    private final UserInfo.OnlineState onlineState;
    private final ImUserInfo mainMember;

    private ChannelMemberState(ChannelMemberStateBuilder builder) {
        super(builder);

        roleInfo = builder.roleInfo;
        memberCount = builder.memberCount;
        mainMember = builder.mainMember;
        onlineState = builder.onlineState;
        members = builder.members;
        // A null list from the builder becomes an empty one, so getVipUids and getGuestUids never
        // return null.
        vipUids = new WrappedList<>(builder.vipUids == null ? Collections.<Long>emptyList() : builder.vipUids, true);
        guestUids = new WrappedList<>(builder.guestUids == null ? Collections.<Long>emptyList() : builder.guestUids, true);
    }

    public WrappedList<Long> getGuestUids() {
        return guestUids;
    }

    public WrappedList<Long> getVipUids() {
        return vipUids;
    }

    /**
     * Copies the values into a fresh set while holding the lock and returns it read-only, so the
     * caller gets a snapshot that later putMember or removeMembers calls do not change.
     */
    public Set<ImUserInfo> getMembers() {
        synchronized (members) {
            return Collections.unmodifiableSet(new HashSet<>(members.values()));
        }
    }

    public void putMember(ImUserInfo userInfo) {
        if (userInfo != null) {
            synchronized (members) {
                // Keyed by getUserId, so storing a user whose id is already present leaves only
                // the new object under that id; a null argument is ignored.
                members.remove(userInfo.getUserId());
                members.put(userInfo.getUserId(), userInfo);
            }
        }
    }

    public void putMembers(Map<Long, ImUserInfo> userInfos) {
        if (userInfos != null) {
            synchronized (members) {
                // Drops every incoming key and then inserts the whole batch inside one lock, and
                // since readers take the same lock they never see half a batch.
                members.removeAll(userInfos.keySet());
                members.putAll(userInfos);
            }
        }
    }

    public void removeMembers(Collection<Long> uids) {
        synchronized (members) {
            members.removeAll(uids);
        }
    }

    public void clearMembers() {
        synchronized (members) {
            members.clear();
        }
    }

    public FriendListState getRoleInfo() {
        // Falls back to DEFAULT_INFO when no role info was set.
        return OptionalValue.ofNullable(roleInfo).orElse(DEFAULT_INFO);
    }

    public int getMemberCount() {
        return memberCount;
    }

    public ImUserInfo getMainMember() {
        return mainMember;
    }

    public UserInfo.OnlineState getOnlineState() {
        return onlineState;
    }

    public ImUserInfo getMember(long uid) {
        synchronized (members) {
            return members.get(uid);
        }
    }

    public static class ChannelMemberStateBuilder extends State.Builder<ChannelMemberState> {


        /**
         * Shared with the source state when seeded from one; only the no-argument constructor
         * creates a new map, with an initial capacity of 128.
         */
        private ArrayMap<Long, ImUserInfo> members;
        private FriendListState roleInfo;
        private List<Long> vipUids;
        private List<Long> guestUids;
        private int memberCount;
        private UserInfo.OnlineState onlineState;
        private ImUserInfo mainMember;

        public ChannelMemberStateBuilder() {
            // Delegates with null so no field is copied, then gives this builder its own empty
            // member map.
            this(null);
            members = new ArrayMap<>(128);
        }

        @Override
        @NonNull
        public State build() {
            // Same result as create, typed as the base State as State.Builder requires.
            return create();
        }

        public ChannelMemberStateBuilder setGuestUids(List<Long> guestUids) {
            this.guestUids = guestUids;
            return this;
        }

        public ChannelMemberStateBuilder setVipUids(List<Long> vipUids) {
            this.vipUids = vipUids;
            return this;
        }

        public ChannelMemberStateBuilder(ChannelMemberState channelRoleInfo) {
            if (channelRoleInfo != null) {
                // Takes the source state's map object itself, so member edits on either state show
                // in both; with a null source nothing is set and members stays null.
                members = channelRoleInfo.members;
                roleInfo = channelRoleInfo.roleInfo;
                vipUids = channelRoleInfo.vipUids;
                guestUids = channelRoleInfo.guestUids;
                memberCount = channelRoleInfo.memberCount;
                onlineState = channelRoleInfo.onlineState;
                mainMember = channelRoleInfo.mainMember;
            }
        }

        public ChannelMemberStateBuilder setRoleInfo(FriendListState info) {
            roleInfo = info;
            return this;
        }

        public ChannelMemberStateBuilder setMemberCount(int memberCount) {
            this.memberCount = memberCount;
            return this;
        }

        public ChannelMemberStateBuilder setOnlineState(UserInfo.OnlineState onlineState) {
            this.onlineState = onlineState;
            return this;
        }

        public ChannelMemberStateBuilder setMainMember(ImUserInfo mainMember) {
            this.mainMember = mainMember;
            return this;
        }

        @NonNull
        public ChannelMemberState create() {
            return new ChannelMemberState(this);
        }
    }
}
