/*
 * Represents one friend entry that is both an ORMLite row in im_friend_list, keyed by id, and an
 * Android Parcelable. writeToParcel and the private Parcel constructor must handle the same fields
 * in the same order, because a Parcel carries no field names; enums travel as their ordinal, with
 * -1 for null. Some fields live in only one of the two forms: channelsign and channelvalueid are
 * parceled but not persisted, and mStageName is neither persisted nor parceled.
 */
package com.yy.mobile.plugin.im.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "im_friend_list")
public class ImFriendInfo extends FriendItem implements Parcelable, Serializable {
    /**
     * Column names for the annotated fields below, usable when building queries.
     */
    public static final String FIELD_ID = "id";
    public static final String FIELD_IM_ID = "imId";
    public static final String FIELD_AREA = "area";
    public static final String FIELD_BIRTHDAY = "birthday";
    public static final String FIELD_CITY = "city";
    public static final String FIELD_HEAD_PHOTO_INDEX = "headPhotoIndex";
    public static final String FIELD_HEAD_PHOTO_BASIC = "headPhotoUrl_basic";
    public static final String FIELD_HEAD_PHOTO_100 = "headPhotoUrl_100_100";
    public static final String FIELD_HEAD_PHOTO_144 = "headPhotoUrl_144_144";
    public static final String FIELD_HEAD_PHOTO_640 = "headPhotoUrl_640_640";
    public static final String FIELD_INTRO = "intro";
    public static final String FIELD_JI_FEN = "mPoint";
    public static final String FIELD_PROVINCE = "province";
    public static final String FIELD_RESUME = "resume";
    public static final String FIELD_VERSION = "version";
    public static final String FIELD_NICK_NAME = "nickName";
    public static final String FIELD_HEAD_PHOTO_URL = "headPhotoUrl";
    public static final String FIELD_SEX = "sex";
    public static final String FIELD_SIGN = "sign";
    public static final String FIELD_ONLINE_STATUS = "onlineStatus";
    public static final String FIELD_FOLDER_ID = "folderId";
    public static final String FIELD_FOLDER_NAME = "folderName";

    public static final String FIELD_RESERVE1 = "reserve1";
    public static final String FIELD_RESERVE2 = "reserve2";
    public static final String FIELD_RESERVE3 = "reserve3";

    /**
     * No annotated field here uses these two names; channelsign and channelvalueid are not
     * database columns.
     */
    public static final String FIELD_CHANNEL_SIGN = "channel_sign";
    public static final String FIELD_CHANNEL_VALUEID = "channel_valueid";

    /**
     * Primary key of the table; imId is a separate column and is not part of the key.
     */
    @DatabaseField(columnName = FIELD_ID, id = true)
    public long id;

    @DatabaseField(columnName = FIELD_IM_ID)
    public long imId;

    @DatabaseField(columnName = FIELD_NICK_NAME)
    public String nickName;

    @DatabaseField(columnName = FIELD_HEAD_PHOTO_URL)
    public String headPhotoUrl;

    @DatabaseField(columnName = FIELD_HEAD_PHOTO_INDEX)
    public int headPhotoIndex;

    @DatabaseField(columnName = FIELD_SEX)
    public Gender sex;

    @DatabaseField(columnName = FIELD_SIGN)
    public String sign;

    /**
     * May be null in memory, but a null written to a Parcel is read back as Offline, not as null.
     */
    @SuppressWarnings("NullableProblems")
    @DatabaseField(columnName = FIELD_ONLINE_STATUS)
    public UserInfo.OnlineState onlineStatus;

    @DatabaseField(columnName = FIELD_AREA)
    public int area;

    @DatabaseField(columnName = FIELD_BIRTHDAY)
    public int birthDay;

    @DatabaseField(columnName = FIELD_CITY)
    public int city;

    @DatabaseField(columnName = FIELD_HEAD_PHOTO_BASIC)
    public String headPhotoUrl_basic;

    @DatabaseField(columnName = FIELD_HEAD_PHOTO_100)
    public String headPhotoUrl_100_100;

    @DatabaseField(columnName = FIELD_HEAD_PHOTO_144)
    public String headPhotoUrl_144_144;

    @DatabaseField(columnName = FIELD_HEAD_PHOTO_640)
    public String headPhotoUrl_640_640;

    @DatabaseField(columnName = FIELD_INTRO)
    public String intro;

    @DatabaseField(columnName = FIELD_JI_FEN)
    public int jiFen;

    @DatabaseField(columnName = FIELD_PROVINCE)
    public int province;

    @DatabaseField(columnName = FIELD_RESUME)
    public String resume;

    @DatabaseField(columnName = FIELD_VERSION)
    public int version;

    @DatabaseField(columnName = FIELD_FOLDER_ID)
    public int folderId;

    @DatabaseField(columnName = FIELD_FOLDER_NAME)
    public String folderName;

    @DatabaseField(columnName = FIELD_RESERVE1)
    public String reserve1;

    @DatabaseField(columnName = FIELD_RESERVE2)
    public String reserve2;

    @DatabaseField(columnName = FIELD_RESERVE3)
    public String reserve3;

    /**
     * channelsign and channelvalueid have no column annotation, so only memory, Serializable
     * copies and Parcels hold them.
     */
    public String channelsign;

    public long channelvalueid;

    /**
     * Neither stored nor parceled, so a copy rebuilt through CREATOR has a null mStageName.
     */
    public String mStageName;

    @Override
    public String toString() {
        // Shows only the id, name, photo and online state, not every field.
        return "ImFriendInfo{" +
                "id=" + id +
                ", nickName='" + nickName + '\'' +
                ", headPhotoIndex=" + headPhotoIndex +
                ", headPhotoUrl='" + headPhotoUrl + '\'' +
                ", onlineStatus=" + onlineStatus +
                '}';
    }

    /**
     * ORMLite needs this public no-argument constructor to build objects from rows read from the
     * table.
     */
    public ImFriendInfo() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in ImFriendInfo(Parcel); adding, removing or
        // moving a field needs the same change on both sides.
        dest.writeLong(this.id);
        dest.writeLong(this.imId);
        dest.writeString(this.nickName);
        dest.writeString(this.headPhotoUrl);
        dest.writeInt(this.headPhotoIndex);
        // A null sex becomes -1; otherwise the ordinal is written, so reading it back depends on
        // Gender keeping the same constant order.
        dest.writeInt(this.sex == null ? -1 : this.sex.ordinal());
        dest.writeString(this.sign);
        dest.writeInt(this.onlineStatus != null ? this.onlineStatus.ordinal() : -1);
        dest.writeInt(this.area);
        dest.writeInt(this.birthDay);
        dest.writeInt(this.city);
        dest.writeString(this.headPhotoUrl_basic);
        dest.writeString(this.headPhotoUrl_100_100);
        dest.writeString(this.headPhotoUrl_144_144);
        dest.writeString(this.headPhotoUrl_640_640);
        dest.writeString(this.intro);
        dest.writeInt(this.jiFen);
        dest.writeInt(this.province);
        dest.writeString(this.resume);
        dest.writeInt(this.version);
        dest.writeInt(this.folderId);
        dest.writeString(this.folderName);
        dest.writeString(this.reserve1);
        dest.writeString(this.reserve2);
        dest.writeString(this.reserve3);
        dest.writeString(this.channelsign);
        dest.writeLong(this.channelvalueid);
    }

    private ImFriendInfo(Parcel in) {
        this.id = in.readLong();
        this.imId = in.readLong();
        this.nickName = in.readString();
        this.headPhotoUrl = in.readString();
        this.headPhotoIndex = in.readInt();
        int tmpSex = in.readInt();
        // -1 restores null; any other value indexes Gender.values(), so it must be a valid
        // ordinal.
        this.sex = tmpSex == -1 ? null : Gender.values()[tmpSex];
        this.sign = in.readString();
        int tmpOnlineStatus = in.readInt();
        // Unlike sex, -1 maps to Offline, so a null onlineStatus does not survive the round trip.
        this.onlineStatus = tmpOnlineStatus == -1 ? UserInfo.OnlineState.Offline : UserInfo.OnlineState.values()[tmpOnlineStatus];
        this.area = in.readInt();
        this.birthDay = in.readInt();
        this.city = in.readInt();
        this.headPhotoUrl_basic = in.readString();
        this.headPhotoUrl_100_100 = in.readString();
        this.headPhotoUrl_144_144 = in.readString();
        this.headPhotoUrl_640_640 = in.readString();
        this.intro = in.readString();
        this.jiFen = in.readInt();
        this.province = in.readInt();
        this.resume = in.readString();
        this.version = in.readInt();
        this.folderId = in.readInt();
        this.folderName = in.readString();
        this.reserve1 = in.readString();
        this.reserve2 = in.readString();
        this.reserve3 = in.readString();
        this.channelsign = in.readString();
        this.channelvalueid = in.readLong();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel and to create typed
     * arrays.
     */
    public static final Parcelable.Creator<ImFriendInfo> CREATOR = new Parcelable.Creator<ImFriendInfo>() {
        public ImFriendInfo createFromParcel(Parcel source) {
            return new ImFriendInfo(source);
        }

        public ImFriendInfo[] newArray(int size) {
            return new ImFriendInfo[size];
        }
    };
}
