/*
 * Records one user uid in the im_say_hello_user_list table, keyed by that uid. It can also be
 * passed between Android components as a Parcelable that carries only that single long.
 */
package com.yy.mobile.plugin.im.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "im_say_hello_user_list")
public class ImSayHelloUserInfo implements Parcelable, Serializable {
    public final static String SAY_HELLO_USER_UID = "say_hello_user_uid";

    @DatabaseField(columnName = SAY_HELLO_USER_UID, id = true)
    public long sayHelloUid;

    public ImSayHelloUserInfo() {

    }

    /**
     * Reads back the single long written by writeToParcel, so if fields are added both methods
     * must change together.
     */
    private ImSayHelloUserInfo(Parcel src) {
        sayHelloUid = src.readLong();
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ImSayHelloUserInfo{");
        sb.append("sayHelloUid=").append(sayHelloUid);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sayHelloUid);
    }

    /**
     * Android needs this static CREATOR to rebuild instances from a Parcel; it hands off to the
     * private constructor.
     */
    public static final Creator<ImSayHelloUserInfo> CREATOR = new Creator<ImSayHelloUserInfo>() {

        @Override
        public ImSayHelloUserInfo createFromParcel(Parcel source) {
            return new ImSayHelloUserInfo(source);
        }

        @Override
        public ImSayHelloUserInfo[] newArray(int size) {
            return new ImSayHelloUserInfo[size];
        }
    };
}
