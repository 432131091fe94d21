/*
 * Abstract base for stored IM messages. It holds the ORMLite-mapped fields shared by subclasses
 * and the column name constants they reuse in their own annotations. The type parameter lets
 * update accept the concrete subclass. Subclasses define how timestamps, sequence ids and sender
 * checks are read from their own fields.
 */
package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public abstract class ImMsgInfo<T extends ImMsgInfo> implements Serializable {

    public final static String SEND_UID_COLUMN_NAME = "send_uid";

    public final static String LOCAL_SEQ_ID_COLUMN_NAME = "local_seq_id";

    public final static String SEND_STATE_COLUMN_NAME = "send_state";

    public final static String READ_STATE_COLUMN_NAME = "read_state";

    public final static String SENDER_ICON_COLUMN_NAME = "sender_icon";
    
    public final static String MSG_TYPE = "msg_type";
    
    public final static String MSG_STATUS = "msg_status";
    
    public final static String MSG_REVERSE2 = "reverse2";
    
    public final static String MSG_SEND_TIMESTAMP = "msg_send_timestamp";
    
    /**
     * The read, send, lifecycle and raw type constants each use their own hex range (0x10, 0x20,
     * 0x30, 0x100), so values from different groups never coincide.
     */
    public static final int NOT_READ = 0x10;
    public static final int READ = 0x11;
    public static final int VOICE_READ = 0x12;
    
    public static final int CREATE = 0x30;
    public static final int DELETE = 0x31;
    
    public static final int NOT_SENDED = 0x20;
    public static final int SENDED = 0x21;
    public static final int SENDING = 0x22;


    @DatabaseField(columnName = SEND_STATE_COLUMN_NAME)
    public int sendType;

    @DatabaseField(columnName = READ_STATE_COLUMN_NAME)
    public int readType;

    @DatabaseField
    public String msgText;

    @DatabaseField
    public String nickName;

    @DatabaseField(columnName = SENDER_ICON_COLUMN_NAME)
    public String senderIcon;

    @DatabaseField
    public String reverse1;

    @DatabaseField
    public String reverse2;

    @DatabaseField
    public String reverse3;

    @DatabaseField(columnName = MSG_TYPE)
    public int msgType;
    
    @DatabaseField(columnName = MSG_STATUS)
    public int msgStatus = CREATE;

    @DatabaseField(columnName = MSG_SEND_TIMESTAMP)
    public long timeStamp;
    
    public boolean isopen;

    public boolean animated;
    public boolean isSendToServer;

    public int msgRawType;

    public final static int TEXT_RAW_TYPE = 0x100;
    public final static int IMAGE_RAW_TYPE = 0x101;
    public final static int VOICE_RAW_TYPE = 0x102;

    public abstract void setTimeStamp(long paramLong);

    public abstract long getTimeStamp();

    public abstract long getSeqId();

    public abstract long getSendUid();

    public abstract boolean isSendByMe(long paramLong);
    
    //更新消息
    public void update(T info) {
    	// Null input is ignored. ImGroupMsgInfo calls this first and then copies its own fields.
    	if (info != null) {
            this.msgText = info.msgText;
            this.readType = info.readType;
            this.sendType = info.sendType;
            this.nickName = info.nickName;
            this.senderIcon = info.senderIcon;
            this.msgType = info.msgType;
            this.timeStamp = info.timeStamp;
            this.reverse1 = info.reverse1;
            this.reverse2 = info.reverse2;
            this.reverse3 = info.reverse3;
        }
    }
}
