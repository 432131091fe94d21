/*
 * Adds a review status and group-invitation fields to the inherited message columns, all stored by
 * ORMLite in their own table; copy() builds a separate instance holding the same values.
 */
package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 系统消息：加好友、入群邀请和入群申请
 */
@DatabaseTable(tableName = "im_sysMessage_list")
public class SysMessageInfo extends MessageInfo {

    /**
     * Stored through the status column; ORMLite saves enums by name by default, so renaming a
     * constant stops saved rows from mapping back.
     */
    public enum SysMsgStatus {
        PASSED,
        UNPASS
    }

    @DatabaseField
    public SysMsgStatus status;

    @DatabaseField
    public int inviteAddGroupCheckSum;

    @DatabaseField
    public int inviteAddGroupType;

    @DatabaseField
    public String reserve1;

    /**
     * Assigns each field one by one. Any field not named here keeps the value a fresh
     * SysMessageInfo starts with, so a new column needs its own line here.
     */
    public SysMessageInfo copy() {
        SysMessageInfo copy = new SysMessageInfo();
        copy.id = id;
        copy.msgType = msgType;
        copy.msgText = msgText;
        copy.senderName = senderName;
        copy.senderPhotoUrl = senderPhotoUrl;
        copy.senderUid = senderUid;
        copy.senderGid = senderGid;
        copy.senderFid = senderFid;
        copy.sendTime = sendTime;
        copy.status = status;
        copy.inviteAddGroupCheckSum = inviteAddGroupCheckSum;
        copy.inviteAddGroupType = inviteAddGroupType;
        copy.reserve1 = reserve1;
        return copy;
    }
}
