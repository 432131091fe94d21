/*
 * Persists one chat conversation as an ORMLite row in Im_ConversationInfo, holding the peer, the
 * latest message state, the draft and the unread counters. The public constants give queries the
 * names of the peerId, type and unreadCount columns.
 */
package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@SuppressWarnings("UnusedDeclaration")
@DatabaseTable(tableName = "Im_ConversationInfo")
public class ConversationInfo implements Serializable {

    public static final String TYPE_FIELD = "type";
    public static final String PEER_ID_FIELD = "peerId";
    public static final String UNREAD_COUNT_FIELD = "unreadCount";

    /**
     * useGetSet makes ORMLite read the key through getId, so an unset id is built from type and
     * peerId when the row is saved.
     */
    @DatabaseField(useGetSet = true, id = true)
    public String id;

    @DatabaseField(columnName = PEER_ID_FIELD)
    public long peerId;

    @DatabaseField(columnName = TYPE_FIELD)
    public Type type;

    @DatabaseField
    public String name;

    @DatabaseField
    public long latestSenderId;

    @DatabaseField
    public String draftMessage;

    @DatabaseField
    public long latestMsgSeq;

    @DatabaseField
    public String latestMessage;

    @DatabaseField
    public MyMessageInfo.Status latestMessageStatus;

    @DatabaseField
    public boolean hidden = false;

    @DatabaseField
    public String reserve1;

    @DatabaseField
    public String reserve2;

    @DatabaseField
    public String reserve3;

    @DatabaseField(columnName = UNREAD_COUNT_FIELD)
    public int unreadCount;

    @DatabaseField
    public long lastReadSeq;

    public String getId() {
        // Built once and then cached; for example, type Group with peerId 42 gives "Group 42", and
        // a null type gives "null 42".
        if (id == null) {
            id = type + " " + peerId;
        }
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public enum Type {
        User, Group
    }
}
