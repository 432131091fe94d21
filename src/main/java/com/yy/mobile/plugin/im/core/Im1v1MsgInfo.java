/*
 * Holds one one-to-one chat message as an ORMLite row keyed by its local sequence id, adding
 * sender, direction and server sequence fields to those it inherits from ImMsgInfo. Equality and
 * hashing rest on seqId alone, and update copies another message's state into this object.
 */
package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

@SuppressWarnings({"UnusedDeclaration", "SimplifiableIfStatement"})
public class Im1v1MsgInfo extends ImMsgInfo<Im1v1MsgInfo> implements Serializable {

    // Column names for the two server sequence columns, for use in queries.
    public static final String SEQ_ID_COLUMN_NAME = "seq_id";

    public static final String SEQ_ID_EX_COLUMN_NAME = "seq_id_ex";

    //发送的用户id
    @DatabaseField(columnName = "send_uid")
    public long sendUid;

    @DatabaseField(columnName = "local_seq_id", id = true)
    public long seqId;


    // This field has no annotation, so it is not persisted; only update and Java serialization
    // carry it.
    public long peerUid;
    @DatabaseField
    public boolean isSend;

    @DatabaseField
    public long clientGuid;

    @DatabaseField(columnName = SEQ_ID_COLUMN_NAME)
    public long globSeqid;

    @DatabaseField(columnName = SEQ_ID_EX_COLUMN_NAME)
    public long globSeqIdEx;

    @DatabaseField
    public int mParam;


    @Override
    public long getSendUid() {
        return sendUid;
    }

    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public long getSeqId() {
        return seqId;
    }

    @Override
    public boolean isSendByMe(long uid) {
        // The uid argument is not consulted; the stored isSend flag decides.
        return isSend;
    }

    @Override
    public void update(Im1v1MsgInfo msg) {
        if (null == msg) {
            return;
        }
        // Inherited fields are copied first, then this class's own; a null msg leaves the object
        // unchanged.
        super.update(msg);
        sendUid = msg.sendUid;
        seqId = msg.seqId;
        timeStamp = msg.timeStamp;
        isSend = msg.isSend;
        clientGuid = msg.clientGuid;
        globSeqid = msg.globSeqid;
        globSeqIdEx = msg.globSeqIdEx;
        mParam = msg.mParam;
        peerUid = msg.peerUid;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Im1v1MsgInfo imMsgInfo = (Im1v1MsgInfo) o;

        // Two messages are equal when their local seqIds match, whatever their text or timestamps.
        return seqId == imMsgInfo.seqId;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit seqId into 32 bits by xoring its two halves, which agrees with equals
        // because both use only seqId.
        return (int) (seqId ^ (seqId >>> 32));
    }

    @Override
    public String toString() {
        return "Im1v1MsgInfo{" +
                "sendUid=" + sendUid +
                ", seqId=" + seqId +
                ", text=" + msgText +
                ", timeStamp=" + timeStamp +
                ", globSeqid=" + globSeqid +
                ", globSeqIdEx=" + globSeqIdEx +
                ", reverse1=" + reverse1 + "}";
    }

}
