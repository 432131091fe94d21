/*
 * Holds one group chat message as an ORMLite-mapped record. It adds group, folder, sender and
 * sequence fields to the common fields inherited from ImMsgInfo. The row key id is built from the
 * sender uid and the timestamp, while equality, hashing and ordering use the raw timeStamp field.
 * Time is kept twice: timeStamp in microseconds and sendTime in whole seconds, kept in step by
 * setTimeStamp. update copies another message's state into this instance so an existing object can
 * be refreshed in place.
 */
package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Map;

@SuppressWarnings("serial")
public class ImGroupMsgInfo extends ImMsgInfo<ImGroupMsgInfo> implements Serializable,Comparable{
	
	public static final String  ID_COLUMN_NAME = "id";
	public static final String  GID_COLUMN_NAME = "groupId";
	public static final String  FID_COLUMN_NAME = "folderId";
	public static final String  SEND_TIME_COLUMN_NAME = "sendTime";
	
    public interface GroupMsgSendCode {
        public static final int SEND_NONE     = -1; // 未发送
        public static final int SEND_PENDING  = 0;  // 发送中
        public static final int SEND_SUCCESS  = 1;  // 发送成功
        public static final int SEND_FAILED   = 2;  // 发送错误
        public static final int SEND_TIMEOUT  = 3;  // 发送超时
        public static final int SEND_UNKNOWN  = 0xFF; // 未知
    }
	
	/**
	 * Primary key with a unique index; the eight-argument constructor fills it through
	 * getId(userId, timeStamp).
	 */
	@DatabaseField(id = true, columnName = ID_COLUMN_NAME, uniqueIndex = true)
	public String id;
	
	@DatabaseField(columnName = GID_COLUMN_NAME)
	public long groupId;
	
	@DatabaseField(columnName = FID_COLUMN_NAME)
	public long folderId;
	
	@DatabaseField(columnName = SEND_UID_COLUMN_NAME)
	public long sendUid;
	
	@DatabaseField(columnName = SEND_TIME_COLUMN_NAME)
	public long sendTime;
	
	@DatabaseField(columnName = LOCAL_SEQ_ID_COLUMN_NAME)
	public long seqId;
	
	/**
	 * No column name is given, so ORMLite names the column after the field.
	 */
	@DatabaseField
	public int mParam;

    public int sendingFailReason;

    public int bubbleType;

    public Map<Integer, String> extMsg;
    public String path;

    /**
     * Joins the two decimal numbers with no separator. For example, uid 12 and msgId 345 give
     * "12345".
     */
    public static String getId(long uid, long msgId) {
    	return uid + "" + msgId;
    }
    
    /**
     * Identity is folder, sender and raw timeStamp; groupId, id and seqId are ignored. hashCode
     * mixes the same three fields, so equal messages hash alike.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o) 
			return true; 
		if (o == null || getClass() != o.getClass()) 
			return false;

		ImGroupMsgInfo that = (ImGroupMsgInfo) o;

		if (folderId != that.folderId) 
			return false; 
		if (sendUid != that.sendUid) 
			return false;
		return timeStamp == that.timeStamp;
	}
	
	@Override
	public int hashCode() {
		int result = (int) (sendUid ^ (sendUid >>> 32));
		result = 31 * result + (int) (folderId ^ (folderId >>> 32));
		result = 31 * result + (int) (timeStamp ^ (timeStamp >>> 32));
		return result;
	}
		
	public ImGroupMsgInfo(){
		
	}

	public ImGroupMsgInfo(long userId, long groupId, long folderId, long seqId,long sendTime,long timeStamp,String msgText, String nickName){
		this.groupId = groupId;
		this.folderId = folderId;
		this.msgText = msgText;
		this.nickName = nickName;
		this.sendTime = sendTime;
		this.sendUid = userId;
		this.timeStamp = timeStamp;
		// A zero or negative seqId leaves the field at its default 0.
		if (seqId > 0)
			this.seqId = seqId;
		
		this.id = getId(userId, timeStamp);
	}
    @Override
    public String toString() {
    	
        StringBuilder sb = new StringBuilder();
        sb.append("ImGroupMsgInfo");
        sb.append("{id=");
        sb.append(id);
        sb.append("groupId=");
        sb.append(groupId);
        sb.append(", folderId=");
        sb.append(folderId);
        sb.append(", seqId=");
        sb.append(seqId);
        sb.append(", msgText=");
        sb.append(msgText);
        sb.append(", readType=");
        sb.append(readType);
        sb.append(", sendUid='");
        sb.append(sendUid);
        sb.append('\'');
        sb.append(", nickName='");
        sb.append(nickName);
        sb.append('\'');
        sb.append(", sendTime=");
        sb.append(sendTime);
        sb.append(", timeStamp='");
        sb.append(timeStamp);
        sb.append('\'');
        sb.append(", mParam=");
        sb.append(mParam);
        sb.append(", reverse1=");
        sb.append(reverse1);
        sb.append('}');
        return sb.toString();
    }

	//当前用户是否是发送方
	@Override
	public boolean isSendByMe(long userId) {
		return sendUid == userId;
	}
	
	@Override
	public long getSeqId() {
		return seqId;
	}

	@Override
	public long getSendUid() {
		return sendUid;
	}
	
	//获取时间戳  时间单位为毫秒
	@Override
	public long getTimeStamp() {
		// sendTime is in seconds, so any sub-second part of timeStamp is lost. For example,
		// sendTime 1,500,000,000 returns 1,500,000,000,000.
		return sendTime * 1000L;
	}
	
	//入参  时间单位为微秒
	@Override
	public void setTimeStamp(long timpstamp) {
		this.timeStamp = timpstamp;
		// Integer division turns microseconds into whole seconds. For example,
		// 1,500,000,000,123,456 becomes 1,500,000,000, which keeps both fields consistent.
		this.sendTime = timpstamp/1000/1000;
	}

	@Override
	public void update(ImGroupMsgInfo info) {
		// A null argument leaves this message unchanged. extMsg is not copied.
		if (info != null) {
			super.update(info);
			this.id = info.id;
			this.sendUid = info.sendUid;
			this.seqId = info.seqId;
			this.groupId = info.groupId;
			this.folderId = info.folderId;
			this.timeStamp = info.timeStamp ;
			this.mParam = info.mParam;
			this.sendTime = info.sendTime;
            this.sendingFailReason = info.sendingFailReason;
            this.bubbleType = info.bubbleType;
            this.path = info.path;
		}
	}

	@Override
	public int compareTo(Object another) {
		if (another instanceof ImGroupMsgInfo){
			ImGroupMsgInfo msgInfo = (ImGroupMsgInfo)another;
			// Orders by the raw microsecond timeStamp, so ascending sorts put the earliest message
			// first.
			return Long.compare(this.timeStamp, msgInfo.timeStamp);
		}
		// Objects of any other type compare as equal.
		return 0;
	}
}
