/*
 * Holds a group's profile fields and flattens them into an Android Parcel so they can be passed
 * between components. writeToParcel and the Parcel constructor walk the same seventeen values in
 * the same order, and only that shared order lets a read line up with a write. A subclass such as
 * GroupFolderInfo appends its own fields after these. The nested enum converts message-receive
 * modes to and from their wire integers.
 */
package com.yy.im.group;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.im.ImProfileInfo;

public class GroupInfo extends ImProfileInfo {

    public long mGroupId = 0;
    public long mAliasId;
    public int mCreateTime;
    public int mLogoIndex;
    public String mLogoUrl;
    public String mGroupDesc;
    public String mGroupBulletin;
    public short mCategory;
    public short mSubCategory;
    public boolean mIsPrivate;
    public boolean mAllowAdhocChat;
    public int mAuthMod;
    public int mTopicMod;
    public int mMsgRecvMode;

    public GroupInfo() {
    }

    /**
     * The int id widens to the long field, and every other field keeps its default.
     */
    public GroupInfo(int gid) {
        mGroupId = gid;
    }

    /**
     * Must read in exactly the order writeToParcel writes. The profile type arrives as the ordinal
     * written there and is turned back into a ProfileType by ProfileType.toValue.
     */
    public GroupInfo(Parcel source) {
        mProfileType = ProfileType.toValue(source.readInt());
        mGroupId = source.readLong();
        mAliasId = source.readLong();
        mCreateTime = source.readInt();
        mLogoIndex = source.readInt();
        mLogoUrl = source.readString();
        mProfileName = source.readString();
        mRemarkName = source.readString();
        mGroupDesc = source.readString();
        mGroupBulletin = source.readString();
        // Shorts are written as ints and cast back, which loses nothing because each value started
        // as a short. Booleans travel as 1 or 0, and any nonzero int reads as true.
        mCategory = (short)source.readInt();
        mSubCategory = (short)source.readInt();
        mIsPrivate = source.readInt() != 0;
        mAllowAdhocChat = source.readInt() != 0;
        mAuthMod = source.readInt();
        mTopicMod = source.readInt();
        mMsgRecvMode = source.readInt();
    }

    @Override
    public String toString() {
        return "GroupInfo{" +
                "mGid=" + mGroupId +
                ", mLogoIndex=" + mLogoIndex +
                ", mGroupName='" + mProfileName + '\'' +
                ", mGroupBulletin='" + mGroupBulletin + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writing the ordinal ties the stored number to the order in which the enum's constants
        // are declared.
        dest.writeInt(mProfileType.ordinal());
        dest.writeLong(mGroupId);
        dest.writeLong(mAliasId);
        dest.writeInt(mCreateTime);
        dest.writeInt(mLogoIndex);
        dest.writeString(mLogoUrl);
        dest.writeString(mProfileName);
        dest.writeString(mRemarkName);
        dest.writeString(mGroupDesc);
        dest.writeString(mGroupBulletin);
        dest.writeInt(mCategory);
        dest.writeInt(mSubCategory);
        dest.writeInt(mIsPrivate ? 1 : 0);
        dest.writeInt(mAllowAdhocChat ? 1 : 0);
        dest.writeInt(mAuthMod);
        dest.writeInt(mTopicMod);
        dest.writeInt(mMsgRecvMode);
    }

    public static final Parcelable.Creator<GroupInfo> CREATOR = new Parcelable.Creator() {
        public GroupInfo createGroupInfo(Parcel source) {
            return new GroupInfo(source);
        }

        public GroupInfo[] newGroupInfoArray(int size) {
            return new GroupInfo[Math.max(size, 0)];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createGroupInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newGroupInfoArray(size);
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GroupInfo other = (GroupInfo)o;
        if (other == null) return false;
        // Identity is the group id only, so two records with id 9 are equal even if their names or
        // bulletins differ.
        if (mGroupId != other.mGroupId) {
            return false;
        }
        return true;
    }

    public enum GroupMsgRcvMode {
        Msg_Rcv_Beat,
        Msg_Rcv_Default,
        Msg_Rcv_Invalid,
        Msg_Rcv_Pop,
        Msg_Rcv_Sum,
        Msg_Rcv_Forbidden;

        /**
         * Three constants map to 1, so the value alone does not identify the mode. Forbidden and
         * Default both come back from getMode(1) as Beat.
         */
        public int getValue() {
            int value;
            switch (this) {
                case Msg_Rcv_Invalid:
                    value = 255;
                    break;
                case Msg_Rcv_Forbidden:
                    value = 1;
                    break;
                case Msg_Rcv_Default:
                    value = 1;
                    break;
                case Msg_Rcv_Pop:
                    value = 0;
                    break;
                case Msg_Rcv_Beat:
                    value = 1;
                    break;
                case Msg_Rcv_Sum:
                    value = 2;
                    break;
                default:
                    value = 1;
                    break;
            }
            return value;
        }

        /**
         * Only 0, 1, 2 and 255 have their own cases, and any other value, such as 7, falls back to
         * Default. A round trip through getValue therefore returns the same constant only for Pop,
         * Beat, Sum and Invalid.
         */
        public static GroupMsgRcvMode getMode(int value) {
            GroupMsgRcvMode mode;
            switch (value) {
                case 255:
                    mode = Msg_Rcv_Invalid;
                    break;
                case 0:
                    mode = Msg_Rcv_Pop;
                    break;
                case 1:
                    mode = Msg_Rcv_Beat;
                    break;
                case 2:
                    mode = Msg_Rcv_Sum;
                    break;
                default:
                    mode = Msg_Rcv_Default;
                    break;
            }
            return mode;
        }
    }
}
