/*
 * Holds one chat group's profile (owner, member limit, modes, level, category, display assets and
 * text blocks) as an immutable State whose fields are copied once from GroupProfileBuilder. A
 * builder starts either from defaults or from an existing profile, is changed through chained
 * setters, and is then frozen by create or build. A sub-group id of 0 or -1 counts as no
 * sub-group: hasIdentity, hasDistinctSubGroup, getDisplayName and equals all treat those two
 * values alike. Two profiles are equal when their group ids match and their sub-group ids agree or
 * one of them merely repeats the group id.
 */
package com.yy.mobile.plugin.im.core.friend.model;

import android.support.annotation.NonNull;

import com.yy.mobile.model.store.State;
import com.yy.mobile.plugin.im.core.GroupAuthMode;
import com.yy.mobile.plugin.im.core.ImGroupInfo;

public final class GroupProfile extends State {

    /**
     * Identity pair: a group id plus a sub-group id in which 0 and -1 both mean none.
     */
    private final long groupId;
    private final long subGroupId;

    private final long ownerId;
    private final String groupName;
    private final String alias;

    private final int memberLimit;
    private final String introduction;

    private final boolean searchable;
    private final GroupAuthMode authMode;
    private final ImGroupInfo.GroupTopicMode topicMode;
    private final ImGroupInfo.GroupMsgRcvMode msgReceiveMode;

    private final int level;
    private final int categoryId;
    private final int sortOrder;
    private final String logoUrl;
    private final String bannerUrl;
    private final boolean verified;
    private final boolean hidden;

    private final String welcomeText;
    private final String noticeText;
    private final String ruleText;

    private GroupProfile(GroupProfileBuilder builder) {
        super(builder);

        groupId = builder.groupId;
        subGroupId = builder.subGroupId;
        ownerId = builder.ownerId;
        groupName = builder.groupName;
        alias = builder.alias;
        memberLimit = builder.memberLimit;
        introduction = builder.introduction;
        searchable = builder.searchable;
        authMode = builder.authMode;
        topicMode = builder.topicMode;
        msgReceiveMode = builder.msgReceiveMode;
        level = builder.level;
        categoryId = builder.categoryId;
        sortOrder = builder.sortOrder;
        logoUrl = builder.logoUrl;
        bannerUrl = builder.bannerUrl;
        verified = builder.verified;
        hidden = builder.hidden;
        welcomeText = builder.welcomeText;
        noticeText = builder.noticeText;
        ruleText = builder.ruleText;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getDisplayName() {
        // Returns the alias only when there is a sub-group distinct from the group; for group 100,
        // sub-group 200 shows the alias, while sub-group 100, 0 or -1 shows groupName.
        return hasDistinctSubGroup()
                ? alias : groupName;
    }

    public long getSubGroupId() {
        return subGroupId;
    }

    public String getAlias() {
        return alias;
    }

    public int getMemberLimit() {
        return memberLimit;
    }

    public String getIntroduction() {
        return introduction;
    }

    public boolean isSearchable() {
        return searchable;
    }

    public GroupAuthMode getAuthMode() {
        return authMode;
    }

    public ImGroupInfo.GroupTopicMode getTopicMode() {
        return topicMode;
    }

    public ImGroupInfo.GroupMsgRcvMode getMsgReceiveMode() {
        return msgReceiveMode;
    }

    public int getLevel() {
        return level;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isHidden() {
        return hidden;
    }

    public String getWelcomeText() {
        return welcomeText;
    }

    public String getNoticeText() {
        return noticeText;
    }

    public String getRuleText() {
        return ruleText;
    }

    public boolean hasIdentity() {
        // True when either id can identify the group: (100, 0) passes and (0, 7) passes, but (0,
        // -1) and (0, 0) fail.
        return groupId != 0 || (subGroupId != 0 && subGroupId != -1);
    }

    public boolean hasDistinctSubGroup() {
        // Needs a real sub-group id that differs from groupId; a sub-group of 0, -1 or equal to
        // groupId gives false.
        return subGroupId != 0 && subGroupId != -1 && subGroupId != groupId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GroupProfile that = (GroupProfile) o;
        // Group ids must match first; the remaining checks compare sub-groups, treating 0 and -1
        // as absent.
        if (groupId != that.groupId) return false;
        // This side has no sub-group: equal when the other has none either or its sub-group just
        // repeats the group id, so (5, 0) equals (5, -1) and (5, 5) but not (5, 7).
        if (subGroupId == 0L || subGroupId == -1L) {
            return that.subGroupId == 0L || that.subGroupId == -1L || groupId == that.subGroupId;
        }
        // This side has a sub-group: against an absent one it must equal the other's group id, as
        // (5, 5) equals (5, 0); otherwise both sub-group ids must match, so (5, 7) differs from
        // (5, 8).
        return (that.subGroupId == 0L || that.subGroupId == -1L) ? subGroupId == that.groupId : subGroupId == that.subGroupId;
    }

    @Override
    public int hashCode() {
        // Every branch below multiplies by 31 and adds zero (sub-group 0 folds to 0 too), so the
        // hash depends only on groupId; that agrees with equals, which never matches profiles with
        // different group ids.
        int result = (int) (groupId ^ (groupId >>> 32));
        if (subGroupId == -1L) {
            return result * 31 + 0;
        } else {
            return (subGroupId == 0L) ? (result * 31 + (int) (subGroupId ^ (subGroupId >>> 32))) : (result * 31 + 0);
        }
    }

    public static class GroupProfileBuilder extends State.Builder<GroupProfile> {

        private long groupId;
        private boolean forceRefresh;
        private long subGroupId;

        private long ownerId;
        private String groupName;
        private String alias;

        private int memberLimit;
        private String introduction;

        /**
         * Starting values for a builder not seeded from a profile: searchable, not hidden, default
         * message-receive mode; every other field starts at zero, false or null.
         */
        private boolean searchable = true;
        private GroupAuthMode authMode;
        private ImGroupInfo.GroupTopicMode topicMode;
        private ImGroupInfo.GroupMsgRcvMode msgReceiveMode = ImGroupInfo.GroupMsgRcvMode.Msg_Rcv_Default;

        private int level;
        private int categoryId;
        private int sortOrder;
        private String logoUrl;
        private String bannerUrl;
        private boolean verified;
        private boolean hidden = false;

        private String welcomeText;
        private String noticeText;
        private String ruleText;

        public GroupProfileBuilder() {
            // Same as seeding with null, so every field keeps its declared default.
            this(null);
        }

        public GroupProfileBuilder(GroupProfile groupProfile) {
            // With null the early return leaves the defaults in place; otherwise every profile
            // field is copied so the setters can change just a few.
            if (groupProfile == null) {
                return;
            }
            groupId = groupProfile.groupId;
            subGroupId = groupProfile.subGroupId;
            ownerId = groupProfile.ownerId;
            groupName = groupProfile.groupName;
            alias = groupProfile.alias;
            memberLimit = groupProfile.memberLimit;
            introduction = groupProfile.introduction;
            searchable = groupProfile.searchable;
            authMode = groupProfile.authMode;
            topicMode = groupProfile.topicMode;
            msgReceiveMode = groupProfile.msgReceiveMode;
            level = groupProfile.level;
            categoryId = groupProfile.categoryId;
            sortOrder = groupProfile.sortOrder;
            logoUrl = groupProfile.logoUrl;
            bannerUrl = groupProfile.bannerUrl;
            verified = groupProfile.verified;
            hidden = groupProfile.hidden;
            welcomeText = groupProfile.welcomeText;
            noticeText = groupProfile.noticeText;
            ruleText = groupProfile.ruleText;
        }

        @Override
        @NonNull
        public State build() {
            // Same object as create, typed as the base State as State.Builder requires.
            return create();
        }

        @NonNull
        public GroupProfile create() {
            // Freezes the current builder values; the builder can keep being changed and used for
            // further profiles.
            return new GroupProfile(this);
        }

        public GroupProfileBuilder setGroupId(long groupId) {
            this.groupId = groupId;
            return this;
        }

        public GroupProfileBuilder setForceRefresh(boolean forceRefresh) {
            this.forceRefresh = forceRefresh;
            return this;
        }

        public GroupProfileBuilder setSubGroupId(long subGroupId) {
            this.subGroupId = subGroupId;
            return this;
        }

        public GroupProfileBuilder setOwnerId(long ownerId) {
            this.ownerId = ownerId;
            return this;
        }

        public GroupProfileBuilder setGroupName(String groupName) {
            this.groupName = groupName;
            return this;
        }

        public GroupProfileBuilder setAlias(String alias) {
            this.alias = alias;
            return this;
        }

        public GroupProfileBuilder setMemberLimit(int memberLimit) {
            this.memberLimit = memberLimit;
            return this;
        }

        public GroupProfileBuilder setIntroduction(String introduction) {
            this.introduction = introduction;
            return this;
        }

        public GroupProfileBuilder setSearchable(boolean searchable) {
            this.searchable = searchable;
            return this;
        }

        public GroupProfileBuilder setAuthMode(GroupAuthMode authMode) {
            this.authMode = authMode;
            return this;
        }

        public GroupProfileBuilder setTopicMode(ImGroupInfo.GroupTopicMode topicMode) {
            this.topicMode = topicMode;
            return this;
        }

        public GroupProfileBuilder setMsgReceiveMode(ImGroupInfo.GroupMsgRcvMode msgReceiveMode) {
            this.msgReceiveMode = msgReceiveMode;
            return this;
        }

        public GroupProfileBuilder setLevel(int level) {
            this.level = level;
            return this;
        }

        public GroupProfileBuilder setCategoryId(int categoryId) {
            this.categoryId = categoryId;
            return this;
        }

        public GroupProfileBuilder setSortOrder(int sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public GroupProfileBuilder setLogoUrl(String logoUrl) {
            this.logoUrl = logoUrl;
            return this;
        }

        public GroupProfileBuilder setBannerUrl(String bannerUrl) {
            this.bannerUrl = bannerUrl;
            return this;
        }

        public GroupProfileBuilder setVerified(boolean verified) {
            this.verified = verified;
            return this;
        }

        public GroupProfileBuilder setHidden(boolean hidden) {
            this.hidden = hidden;
            return this;
        }

        public GroupProfileBuilder setWelcomeText(String welcomeText) {
            this.welcomeText = welcomeText;
            return this;
        }

        public GroupProfileBuilder setNoticeText(String noticeText) {
            this.noticeText = noticeText;
            return this;
        }

        public GroupProfileBuilder setRuleText(String ruleText) {
            this.ruleText = ruleText;
            return this;
        }
    }
}
