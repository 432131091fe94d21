/*
 * Holds one user's profile fields. It can be carried through an Android Parcel by writeToParcel
 * and CREATOR, or through Java serialization. The parcel form covers only the fields from
 * mProfileType through mFolderName. Every later field comes back at its default after a parcel
 * round trip. Equality and hashing rest on mUid alone.
 */
package com.yy.im.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.im.ImProfileInfo;

import java.io.Serializable;

public class UserInfo extends ImProfileInfo implements Serializable {

    public long mUid;

    public long mImid;

    public int mPhotoIndex;

    public byte mSex;

    public byte mStatus;

    public String mPhotoUrl;

    public String mSign;

    public int mCity;

    public int mBirthDay;

    public int mFolderId;

    public String mFolderName;

    public int mArea; //地区
    public int mProvince;
    public String mStageName; //艺名
    public int mJiFen; //积分
    public int mVersion;
    public String mResume; //个人简介
    public String mHeadPhotoUrl_Basic;
    public String mHeadPhotoUrl_100_100;
    public String mHeadPhotoUrl_144_144;
    public String mHeadPhotoUrl_640_640;
    public String mIntro;//个人介绍

    /**
     * mStatus defaults to 2, and every other field keeps its Java default. A null uid throws
     * NullPointerException on unboxing.
     */
    public UserInfo(Long uid) {
        mUid = uid;
        mStatus = (byte) 2;
    }

    /**
     * Reads must follow writeToParcel's order and types exactly. A field added to one method must
     * be added to the other at the same position, or every later value is misread.
     */
    public UserInfo(Parcel in) {
        // The type crosses the parcel as its ordinal and is turned back through
        // ProfileType.toValue.
        mProfileType = ProfileType.toValue(in.readInt());
        mUid = in.readLong();
        mImid = in.readLong();
        mPhotoIndex = in.readInt();
        mProfileName = in.readString();
        mRemarkName = in.readString();
        mSex = in.readByte();
        mStatus = in.readByte();
        mPhotoUrl = in.readString();
        mSign = in.readString();
        mCity = in.readInt();
        mBirthDay = in.readInt();
        mFolderId = in.readInt();
        mFolderName = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // mProfileType must be non-null here, since ordinal() is called on it.
        dest.writeInt(mProfileType.ordinal());
        dest.writeLong(mUid);
        dest.writeLong(mImid);
        dest.writeInt(mPhotoIndex);
        dest.writeString(mProfileName);
        dest.writeString(mRemarkName);
        dest.writeByte(mSex);
        dest.writeByte(mStatus);
        dest.writeString(mPhotoUrl);
        dest.writeString(mSign);
        dest.writeInt(mCity);
        dest.writeInt(mBirthDay);
        dest.writeInt(mFolderId);
        dest.writeString(mFolderName);
    }

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }

        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }
    };

    @Override
    public String toString() {
        // The profile name is printed under the label mNickname, and the extended fields such as
        // mArea or mResume are left out.
        return "UserInfo(Simple)" + "{mUid=" + mUid + ", mImid=" + mImid + ", mPhotoIndex=" + mPhotoIndex
                + ", mNickname='" + mProfileName
                + "', mSex=" + mSex + ", mStatus=" + mStatus + ", mPhotoUrl='" + mPhotoUrl + '\''
                + ", mSign='" + mSign + '\'' + ", mCity=" + mCity + ", mBirthDay=" + mBirthDay
                + ", mFolderId=" + mFolderId + ", mFolderName=" + mFolderName + '}';
    }

    @Override
    public int hashCode() {
        // Uses the low 32 bits of mUid, which stays consistent with equals. Example: uids 1 and
        // 4294967297 share hash 1 but are not equal.
        return (int) mUid;
    }

    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        } else if(!(obj instanceof UserInfo)) {
            return false;
        }else {
            // Only a UserInfo argument reaches the cast, and equality rests on mUid alone.
            UserInfo other = (UserInfo)obj;
            if(other == null) {
                return false;
            }else if(mUid != other.mUid){
                return false;
            }
        }
        return true;
    }
    
}
