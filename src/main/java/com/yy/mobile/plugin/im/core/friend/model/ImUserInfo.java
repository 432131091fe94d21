/*
 * Immutable user profile state for the IM layer, extending State and built only through the nested
 * ImUserInfoBuilder. The builder can start empty, from a core UserInfo record, or from another
 * ImUserInfo. The UserInfo path packs area, city and province into a PageState and the icon index
 * and icon URLs into a ShareCard. The ImUserInfo path copies every field before some are changed.
 * createUserInfo, also reached through the build override, hands the builder to the private
 * constructor, which copies each field once. Equality and hashing look only at userId, so two
 * profiles of the same user with different fields compare equal.
 */
package com.yy.mobile.plugin.im.core.friend.model;

import android.support.annotation.NonNull;

import com.yy.mobile.model.store.State;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.optional.OptionalValue;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;

/**
 * 当做用户信息
 */
public final class ImUserInfo extends State {

    /**
     * Built once from an unconfigured ShareCardBuilder and shared by every instance; getPortrait
     * hands it out in place of a null portrait.
     */
    private static final ShareCard DEFAULT_PORTRAIT = new ShareCard.ShareCardBuilder().create();

    /**
     * Only the ImUserInfo copy constructor and setChannelState fill this field; the UserInfo-based
     * builder leaves it null.
     */
    private final ChannelState2 channelState;

    private final long userId;
    private final long yyId;
    private final String nickName;
    private final Gender gender;
    private final String signature;
    /**
     * Carries area, city and province packed into PageState fields; the UserInfo builder
     * constructor shows which field holds which.
     */
    private final PageState address;
    private final UserInfo.OnlineState onlineState;
    private final int birthday;
    private final ShareCard portrait;

    private final String description;
    private final int points;
    private final String resume;
    private final int version;

    private final int folderId;
    private final String folderName;
    private final String remarks;
    private final String reserve2;
    private final String reserve3;
    private final String stageName;

    private ImUserInfo(final ImUserInfoBuilder builder) {
        // State receives the builder first. Then every field is copied, so later changes to the
        // builder do not reach this object.
        super(builder);
        this.channelState = builder.channelState;
        this.userId = builder.userId;
        this.yyId = builder.yyId;
        this.nickName = builder.nickName;
        this.gender = builder.gender;
        this.signature = builder.signature;
        this.address = builder.address;
        this.onlineState = builder.onlineState;
        this.birthday = builder.birthday;
        this.portrait = builder.portrait;

        this.description = builder.description;
        this.points = builder.points;
        this.resume = builder.resume;
        this.version = builder.version;

        this.folderId = builder.folderId;
        this.folderName = builder.folderName;
        this.remarks = builder.remarks;
        this.reserve2 = builder.reserve2;
        this.reserve3 = builder.reserve3;
        this.stageName = builder.stageName;
    }

    /**
     * Plain immutable pair of a channel name and a channel id attached to a user. It defines no
     * equals or toString of its own.
     */
    public static final class ChannelState2 {
        private final String channelName;
        private final long channelId;

        public ChannelState2(final String channelName, final long channelId) {
            this.channelName = channelName;
            this.channelId = channelId;
        }

        public String getChannelName() {
            return channelName;
        }

        public long getChannelId() {
            return channelId;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ImUserInfo that = (ImUserInfo) o;
        // Only userId is compared. A profile with a new nickname or version equals the older one,
        // so a HashSet already holding the old instance keeps it on add.
        return userId == that.userId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit userId into an int by XOR of its high and low halves. For example,
        // userId 0x100000002 gives high half 1 and low half 2, so the hash is 1 ^ 2 = 3. Like
        // equals, it uses only userId.
        return (int) (userId ^ (userId >>> 32));
    }

    public boolean hasName() {
        // False only when both remarks and nickName count as null or empty by
        // CollectionUtils.isNullOrEmpty. For example, a set remark with a null nickName gives
        // true.
        return !CollectionUtils.isNullOrEmpty(remarks) || !CollectionUtils.isNullOrEmpty(nickName);
    }

    /**
     * Mutable builder in which unset fields keep Java defaults (0 for numbers, null for objects).
     * Every setter returns the builder for chaining.
     */
    public static class ImUserInfoBuilder extends State.Builder<ImUserInfo> {
        private ChannelState2 channelState;
        private long userId;
        private long yyId;
        private String nickName;
        private Gender gender;
        private String signature;
        private PageState address;
        private UserInfo.OnlineState onlineState;
        private int birthday;
        private ShareCard portrait;

        private String description;
        private int points;
        private String resume;
        private int version;

        private int folderId;
        private String folderName;
        private String remarks;
        private String reserve2;
        private String reserve3;
        private String stageName;

        @NonNull
        @Override
        public State build() {
            // Fulfils State.Builder by delegating to createUserInfo, whose declared return type is
            // the narrower ImUserInfo.
            return createUserInfo();
        }

        public ImUserInfoBuilder() {
            super();
        }

        public ImUserInfoBuilder(UserInfo userInfo) {
            super();
            
            // With a null UserInfo every field stays at its default. channelState, version,
            // folderId, folderName and remarks are never filled from UserInfo, even when it is
            // present.
            if (userInfo != null) {
                this.userId = userInfo.userId;
                this.yyId = userInfo.yyId;
                this.nickName = userInfo.nickName;
                this.gender = userInfo.gender;
                this.signature = userInfo.signature;
                // The address reuses PageState fields: area goes to pageIndex, city to total and
                // province to pageSize. Readers must unpack it the same way.
                this.address = new PageState.PageStateBuilder()
                        .setPageIndex(userInfo.area)
                        .setTotal(userInfo.city)
                        .setPageSize(userInfo.province)
                        .create();
                this.onlineState = userInfo.onlineState;
                this.birthday = userInfo.birthday;
                // The portrait reuses ShareCard fields in the same way: iconIndex goes to type and
                // iconUrl to title, then the _100_100, _144_144 and _640_640 URLs go to iconUrl,
                // subtitle and content.
                this.portrait = new ShareCard.ShareCardBuilder()
                        .setType(userInfo.iconIndex)
                        .setTitle(userInfo.iconUrl)
                        .setIconUrl(userInfo.iconUrl_100_100)
                        .setSubtitle(userInfo.iconUrl_144_144)
                        .setContent(userInfo.iconUrl_640_640)
                        .create();

                this.description = userInfo.description;
                this.points = userInfo.credits;
                // reserve1 fills both resume and stageName (see below), so after this mapping both
                // return the same value.
                this.resume = userInfo.reserve1;
                this.reserve2 = userInfo.reserve2;
                this.reserve3 = userInfo.reserve3;
                this.stageName = userInfo.reserve1;
            }
        }

        public ImUserInfoBuilder(ImUserInfo userOfIm) {
            super();
            // Copies every field, including version and folder data, so a caller can change a few
            // setters and create an updated copy. A null source gives an empty builder.
            if (userOfIm != null) {
                this.channelState = userOfIm.channelState;
                this.userId = userOfIm.userId;
                this.yyId = userOfIm.yyId;
                this.nickName = userOfIm.nickName;
                this.gender = userOfIm.gender;
                this.signature = userOfIm.signature;
                this.address = userOfIm.address;
                this.onlineState = userOfIm.onlineState;
                this.birthday = userOfIm.birthday;
                this.portrait = userOfIm.portrait;

                this.description = userOfIm.description;
                this.points = userOfIm.points;
                this.resume = userOfIm.resume;
                this.version = userOfIm.version;

                this.folderId = userOfIm.folderId;
                this.folderName = userOfIm.folderName;
                this.remarks = userOfIm.remarks;
                this.reserve2 = userOfIm.reserve2;
                this.reserve3 = userOfIm.reserve3;
                this.stageName = userOfIm.stageName;
            }
        }

        @NonNull
        public ImUserInfo createUserInfo() {
            // Each call makes a new ImUserInfo from the current builder fields, so one builder can
            // produce several independent snapshots.
            return new ImUserInfo(this);
        }

        public ImUserInfoBuilder setChannelState(ChannelState2 channelState) {
            this.channelState = channelState;
            return this;
        }

        public ImUserInfoBuilder setUserId(long userId) {
            this.userId = userId;
            return this;
        }

        public ImUserInfoBuilder setYyId(long yyId) {
            this.yyId = yyId;
            return this;
        }

        public ImUserInfoBuilder setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public ImUserInfoBuilder setGender(Gender gender) {
            this.gender = gender;
            return this;
        }

        public ImUserInfoBuilder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public ImUserInfoBuilder setOnlineState(UserInfo.OnlineState onlineState) {
            this.onlineState = onlineState;
            return this;
        }

        public ImUserInfoBuilder setAddress(PageState address) {
            this.address = address;
            return this;
        }

        public ImUserInfoBuilder setBirthday(int birthday) {
            this.birthday = birthday;
            return this;
        }

        public ImUserInfoBuilder setPortrait(ShareCard portrait) {
            this.portrait = portrait;
            return this;
        }

        public ImUserInfoBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public ImUserInfoBuilder setPoints(int points) {
            this.points = points;
            return this;
        }

        public ImUserInfoBuilder setResume(String resume) {
            this.resume = resume;
            return this;
        }

        public ImUserInfoBuilder setVersion(int version) {
            this.version = version;
            return this;
        }

        public ImUserInfoBuilder setFolderId(int folderId) {
            this.folderId = folderId;
            return this;
        }

        public ImUserInfoBuilder setFolderName(String folderName) {
            this.folderName = folderName;
            return this;
        }

        public ImUserInfoBuilder setRemarks(String remarks) {
            this.remarks = remarks;
            return this;
        }

        public ImUserInfoBuilder setReserve2(String reserve2) {
            this.reserve2 = reserve2;
            return this;
        }

        public ImUserInfoBuilder setReserve3(String reserve3) {
            this.reserve3 = reserve3;
            return this;
        }

        public ImUserInfoBuilder setStageName(String stageName) {
            this.stageName = stageName;
            return this;
        }
    }

    public PageState getAddress() {
        return address;
    }

    public ChannelState2 getChannelState() {
        return channelState;
    }

    public long getUserId() {
        return userId;
    }

    public long getYyId() {
        return yyId;
    }

    public String getNickName() {
        return nickName;
    }

    public Gender getGender() {
        return gender;
    }

    public String getSignature() {
        return signature;
    }

    public UserInfo.OnlineState getOnlineState() {
        return onlineState;
    }

    public int getBirthday() {
        return birthday;
    }

    // Falls back to an empty portrait when none is set
    public ShareCard getPortrait() {
        // Only this getter substitutes the default; the field itself stays null, and toString
        // below prints the raw value.
        return OptionalValue.ofNullable(portrait).orElse(DEFAULT_PORTRAIT);
    }

    public String getDescription() {
        return description;
    }

    public int getPoints() {
        return points;
    }

    public String getResume() {
        return resume;
    }

    public int getVersion() {
        return version;
    }

    public int getFolderId() {
        return folderId;
    }

    public String getFolderName() {
        return folderName;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getReserve2() {
        return reserve2;
    }

    public String getReserve3() {
        return reserve3;
    }

    public String getStageName() {
        return stageName;
    }

    @Override
    public String toString() {
        // The labels use other names (id, imId, sex, mPresence and so on), so this text does not
        // match the getter names. ChannelState2 defines no toString, so it prints in Object's
        // default form.
        return "UserOfIm{" +
                "mChannelState=" + channelState +
                ", id=" + userId +
                ", imId=" + yyId +
                ", nickName='" + nickName + '\'' +
                ", sex=" + gender +
                ", sign='" + signature + '\'' +
                ", mPresence=" + onlineState +
                ", mAddress=" + address +
                ", mBirthday=" + birthday +
                ", mPortrait=" + portrait +
                ", intro='" + description + '\'' +
                ", mPoints=" + points +
                ", resume='" + resume + '\'' +
                ", version=" + version +
                ", folderId=" + folderId +
                ", folderName='" + folderName + '\'' +
                ", mRemarks='" + remarks + '\'' +
                ", reserve2='" + reserve2 + '\'' +
                ", reserve3='" + reserve3 + '\'' +
                ", stageName='" + stageName + '\'' +
                '}';
    }
}
