/*
 * Extends the group record with a folder id and name, adds both to the parcel after the group
 * fields, and counts both in equality. Writing and reading must stay in step. writeToParcel calls
 * the parent first and then appends the id and name, and the Parcel constructor reads in that same
 * order, so reordering either side shifts every later field.
 */
package com.yy.im.group;

import android.os.Parcel;
import android.os.Parcelable;

public class GroupFolderInfo extends GroupInfo {
    public long mFolderId = 0;
    public String mFolderName;

    public GroupFolderInfo() {

    }

    /**
     * Both ints widen to the long fields, and the folder name stays null.
     */
    public GroupFolderInfo(int gid,int fid) {
        mGroupId = gid;
        mFolderId = fid;
    }

    public GroupFolderInfo(Parcel source) {
        super(source);
        mFolderId = source.readLong();
        mFolderName = source.readString();
    }

    @Override
    public String toString() {
        return "FolderInfo{" +
                "mGid=" + mGroupId +
                ", mFid=" + mFolderId +
                ", mLogoIndex=" + mLogoIndex +
                ", mFolderName='" + mFolderName + '\'' +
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
        super.writeToParcel(dest, flags);
        dest.writeLong(mFolderId);
        dest.writeString(mFolderName);
    }

    public static final Parcelable.Creator<GroupFolderInfo> CREATOR = new Parcelable.Creator() {
        public GroupFolderInfo createGroupFolderInfo(Parcel source) {
            return new GroupFolderInfo(source);
        }

        public GroupFolderInfo[] newGroupFolderInfoArray(int size) {
            // A negative size is clamped, so newArray(-3) returns an empty array instead of
            // throwing.
            return new GroupFolderInfo[Math.max(size, 0)];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return createGroupFolderInfo(source);
        }

        @Override
        public Object[] newArray(int size) {
            return newGroupFolderInfoArray(size);
        }
    };

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        GroupFolderInfo other = (GroupFolderInfo)o;
        if (other == null) return false;
        // Two entries match on group id and folder id alone, and names and logo are ignored. A
        // plain GroupInfo never equals a GroupFolderInfo, because the classes must match exactly.
        if (mGroupId != other.mGroupId ||
                mFolderId != other.mFolderId) {
            return false;
        }
        return true;
    }
}
