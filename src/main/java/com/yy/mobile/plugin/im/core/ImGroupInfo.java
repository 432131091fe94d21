/*
 * Represents one group or group folder as an ORMLite row in im_group_list and as an Android
 * Parcelable. Its nested enums translate server integer codes for the topic and message-receive
 * modes. The table key is folderId, not groupId, and isFolder compares the two to tell a folder
 * entry from a plain group. The Parcel constructor and writeToParcel handle the same fields in the
 * same order, with booleans as one byte and enums as their ordinal, or -1 for null.
 */
package com.yy.mobile.plugin.im.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "im_group_list")
public class ImGroupInfo extends FriendItem implements Parcelable, Serializable {

    @DatabaseField
    public long groupId;

    /**
     * folderId is the primary key, so two entries with the same folderId are the same row even
     * when their groupIds differ.
     */
    @DatabaseField(id=true)
    public long folderId;

    @DatabaseField
    public long aliasId;

    @DatabaseField
    public String groupName;

    @DatabaseField
    public String folderName;

    @DatabaseField
    public int logoIndex;

    @DatabaseField
    public String logoUrl;

    @DatabaseField
    public boolean allowAdHocChat = true;

    @DatabaseField
    public GroupAuthMode authMode;

    @SuppressWarnings("NullableProblems")
    @DatabaseField
    public GroupTopicMode topicMod;

    /**
     * Defaults to Msg_Rcv_Default. FIELD_MSG_RCV_MODE is a compile-time constant, so it can be
     * declared further down.
     */
    @DatabaseField(columnName = FIELD_MSG_RCV_MODE)
    public GroupMsgRcvMode msgRcvMode = GroupMsgRcvMode.Msg_Rcv_Default;

    @DatabaseField
    public int category;

    @DatabaseField
    public int subCategory;

    @DatabaseField
    public int createTime;

    @DatabaseField
    public String groupBulletin;

    @DatabaseField
    public String groupDesc;

    @DatabaseField
    public boolean isPrivate;

    @DatabaseField
    public boolean isBanMe = false;

    @DatabaseField
    public String reserve1;

    @DatabaseField
    public String reserve2;

    @DatabaseField
    public String reserve3;

    public static final String FIELD_MSG_RCV_MODE = "msgRcvMode";

    public boolean isFolder() {
        // True only when folderId is nonzero and differs from groupId. For example, folderId 5
        // with groupId 9 is a folder, while folderId 0, or a folderId equal to groupId, is a plain
        // group.
        return folderId != 0 && folderId != groupId;
    }


    public static final int LOGO_INDEX_PAOSAO = 998;

    public ImGroupInfo() {
    }

    @Override
    public String toString() {
        return "ImGroupInfo{" +
                "groupId=" + groupId +
                ", folderId=" + folderId +
                ", groupName='" + groupName + '\'' +
                ", folderName='" + folderName + '\'' +
                ", logoIndex=" + logoIndex +
                ", logoUrl='" + logoUrl + '\'' +
                ", msgRcvMode=" + msgRcvMode +
                '}';
    }

    public enum GroupTopicMode {
        Admin_adding,
        No_auth,
        Unknown_mode;

        /**
         * Maps server codes: 0 to No_auth, 1 to Admin_adding, and anything else to Unknown_mode.
         * These codes differ from the ordinals (Admin_adding is ordinal 0), so a Parcel ordinal
         * must not be read as a server code.
         */
        public static GroupTopicMode getMode(int mode) {
            GroupTopicMode m;
            switch (mode) {
                case 0:
                    m = No_auth;
                    break;
                case 1:
                    m = Admin_adding;
                    break;
                default:
                    m = Unknown_mode;
                    break;
            }
            return m;
        }
    }

    public enum GroupMsgRcvMode {
        Msg_Rcv_Beat, Msg_Rcv_Default, Msg_Rcv_Invalid, Msg_Rcv_Pop, Msg_Rcv_Sum, Msg_Rcv_Forbidden;

        /**
         * Returns the server code: Pop 0, Beat 1, Sum 2, Invalid 255; Default and Forbidden fall
         * through to 1.
         */
        public int getValue() {
            if (this == Msg_Rcv_Sum) {
                return 2;
            } else if (this == Msg_Rcv_Beat) {
                return 1;
            } else if (this == Msg_Rcv_Invalid) {
                return 255;
            } else if (this == Msg_Rcv_Pop) {
                return 0;
            }
            return 1;
        }

        /**
         * Reverses getValue for 0, 1, 2 and 255; every other code gives Msg_Rcv_Default. Default
         * and Forbidden both map to 1, which reads back as Msg_Rcv_Beat, so neither survives
         * getValue followed by getMode.
         */
        public static GroupMsgRcvMode getMode(int mode) {
            GroupMsgRcvMode v = null;
            switch (mode) {
                case 0:
                    v = Msg_Rcv_Pop;
                    break;
                case 1:
                    v = Msg_Rcv_Beat;
                    break;
                case 2:
                    v = Msg_Rcv_Sum;
                    break;
                case 255:
                    v = Msg_Rcv_Invalid;
                    break;
                default:
                    v = Msg_Rcv_Default;
                    break;
            }
            return v;
        }

    }

    ;


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in the order writeToParcel writes them. A -1 enum slot becomes null, and any
     * other value indexes values(), so both sides need the same enum constant order.
     */
    private ImGroupInfo(Parcel in) {
        this.groupId = in.readLong();
        this.folderId = in.readLong();
        this.aliasId = in.readLong();
        this.groupName = in.readString();
        this.folderName = in.readString();
        this.logoIndex = in.readInt();
        this.logoUrl = in.readString();
        // Booleans travel as one byte, and any nonzero byte is read as true.
        this.allowAdHocChat = in.readByte() != 0;
        int tmpAuthMode = in.readInt();
        this.authMode = tmpAuthMode == -1 ? null : GroupAuthMode.values()[tmpAuthMode];
        int tmpTopicMod = in.readInt();
        this.topicMod = tmpTopicMod == -1 ? null : GroupTopicMode.values()[tmpTopicMod];
        int tmpMsgRcvMode = in.readInt();
        // A null msgRcvMode is written as -1 and read back as null, replacing the field's
        // Msg_Rcv_Default initializer.
        this.msgRcvMode = tmpMsgRcvMode == -1 ? null : GroupMsgRcvMode.values()[tmpMsgRcvMode];
        this.category = in.readInt();
        this.subCategory = in.readInt();
        this.createTime = in.readInt();
        this.groupBulletin = in.readString();
        this.groupDesc = in.readString();
        this.isPrivate = in.readByte() != 0;
        this.isBanMe = in.readByte() != 0;
        this.reserve1 = in.readString();
        this.reserve2 = in.readString();
        this.reserve3 = in.readString();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.groupId);
        dest.writeLong(this.folderId);
        dest.writeLong(this.aliasId);
        dest.writeString(this.groupName);
        dest.writeString(this.folderName);
        dest.writeInt(this.logoIndex);
        dest.writeString(this.logoUrl);
        dest.writeByte(this.allowAdHocChat ? (byte) 1 : (byte) 0);
        dest.writeInt(this.authMode == null ? -1 : this.authMode.ordinal());
        dest.writeInt(this.topicMod == null ? -1 : this.topicMod.ordinal());
        dest.writeInt(this.msgRcvMode == null ? -1 : this.msgRcvMode.ordinal());
        dest.writeInt(this.category);
        dest.writeInt(this.subCategory);
        dest.writeInt(this.createTime);
        dest.writeString(this.groupBulletin);
        dest.writeString(this.groupDesc);
        dest.writeByte(this.isPrivate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isBanMe ? (byte) 1 : (byte) 0);
        dest.writeString(this.reserve1);
        dest.writeString(this.reserve2);
        dest.writeString(this.reserve3);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel and to create typed
     * arrays.
     */
    public static final Parcelable.Creator<ImGroupInfo> CREATOR = new Parcelable.Creator<ImGroupInfo>() {
        public ImGroupInfo createFromParcel(Parcel source) {
            return new ImGroupInfo(source);
        }

        public ImGroupInfo[] newArray(int size) {
            return new ImGroupInfo[size];
        }
    };
}
