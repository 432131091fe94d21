/*
 * Stores group message read records in the im_group_msg_read_info table. The folder id mfId is the
 * primary key, so there is one row per folder whatever the login uid.
 */
package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "im_group_msg_read_info")
public class ImGroupMsgReadInfo implements Serializable {

    public final static String LOINID_COLUMN_NAME = "login_uid";
    public final static String GID_COLUMN_NAME = "mgid";
    public final static String FID_COLUMN_NAME = "mfId";
    
    @DatabaseField(columnName = LOINID_COLUMN_NAME)
    public long loginUid;

    @DatabaseField
    public int mSumMsgNum;

    @DatabaseField
    public int mUpdateTime;

    @DatabaseField(columnName = GID_COLUMN_NAME)
    public long mgId;

    /**
     * Primary key, so an mfId must be unique across all rows, including rows with different
     * loginUid values.
     */
    @DatabaseField(columnName = FID_COLUMN_NAME, id = true)
    public long mfId;


    public ImGroupMsgReadInfo() {
    }


    /**
     * mySelf is stored as loginUid, and the other arguments map to the matching fields in order.
     */
    public ImGroupMsgReadInfo(long mySelf, int sumMsgNum, int updateTime, long mgId, long mfId) {
        this.loginUid = mySelf;
        this.mSumMsgNum = sumMsgNum;
        this.mUpdateTime = updateTime;
        this.mgId = mgId;
        this.mfId = mfId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("ImGroupMsgReadInfo{");
        sb.append("uid=").append(loginUid);
        sb.append(", mgId=").append(mgId);
        sb.append(", mfId=").append(mfId);
        sb.append(", mSumMsgNum=").append(mSumMsgNum);
        sb.append(", mUpdateTime=").append(mUpdateTime);
        sb.append('}');
        return sb.toString();
    }
}
