package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 系统消息：加好友、入群邀请和入群申请
 */
@DatabaseTable(tableName = "im_sysMessage_list")
public class SysMessageInfo extends MessageInfo {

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
}
