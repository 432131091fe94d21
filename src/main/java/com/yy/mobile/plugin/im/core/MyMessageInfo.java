/*
 * Persists one entry of the user's message list in im_mineMessage_list and passes it between
 * Android components as a Parcelable. writeToParcel and the Parcel constructor share one fixed
 * field order. The message type and status travel as enum ordinals, and resolveMsgType and
 * resolveStatue turn them back into constants. Null enums are written as None and UNREAD, so a
 * null status arrives as UNREAD after a round trip. getSenderName swaps in a fixed label for
 * system messages.
 */
package com.yy.mobile.plugin.im.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "im_mineMessage_list")
public class MyMessageInfo extends MessageInfo implements Parcelable {

	public final static String MSGSTATUS_FIELD_NAME = "status";

	public final static String UNREADCOUNT_FIELD_NAME = "unReadCount";

	public static enum Status {
		/**
		 * 未读
		 */
		UNREAD,

		/**
		 * 已读
		 */
		READED,

		/**
		 * 已发送
		 */
		SENDED,

		/**
		 * 未发送，草稿
		 */
		UNSEND;
	}

	@DatabaseField(columnName = UNREADCOUNT_FIELD_NAME, defaultValue = "0")
	public int unReadCount = 0;

	@DatabaseField
	public Status status;

	@DatabaseField
	public String msgOwnerName;

	@DatabaseField
	public String reserve1;
	
	@DatabaseField
	public String reserve2;
	
	@DatabaseField
	public String reserve3;

	public final static long SYSMSG_ID_VALUE = 1;

	public final static long PRIVATE_MSG_VALUE = 2;

	/**
	 * Reads must follow writeToParcel exactly. Adding or reordering a field in one needs the same
	 * change in the other.
	 */
	public MyMessageInfo(Parcel dest) {
		this.id = dest.readLong();
		this.senderName = dest.readString();
		this.senderPhotoUrl = dest.readString();
		this.senderUid = dest.readLong();
		this.senderGid = dest.readLong();
		this.senderFid = dest.readLong();
		this.sendTime = dest.readLong();
		this.msgText = dest.readString();
		int msgType = dest.readInt();
		this.unReadCount = dest.readInt();
		this.msgOwnerName = dest.readString();
		int statusIndex = dest.readInt();
		this.reserve1 = dest.readString();
		this.reserve2 = dest.readString();
		this.reserve3 = dest.readString();
		
		// Enum conversion waits until every field has been read, using the ordinals captured
		// above.
		this.resolveMsgType(msgType);
		this.resolveStatue(statusIndex);
	}
	
	public MyMessageInfo(){
		
	}

	public String getSenderName() {
		return (MessageType.SysMsg == msgType ? "系统消息" : this.senderName);
	}

	/**
	 * An ordinal that matches no Status constant leaves status unchanged, which is null on a
	 * freshly parcelled object.
	 */
	private void resolveStatue(int statusIndex) {
		if (statusIndex == Status.READED.ordinal()) {
			this.status = Status.READED;
		} else if (statusIndex == Status.SENDED.ordinal()) {
			this.status = Status.SENDED;
		} else if (statusIndex == Status.UNREAD.ordinal()) {
			this.status = Status.UNREAD;
		} else if (statusIndex == Status.UNSEND.ordinal()) {
			this.status = Status.UNSEND;
		}
	}

	/**
	 * Checks the value against each listed constant's ordinal; any other value, including one out
	 * of range, gives None.
	 */
	private void resolveMsgType(int msgTypeIndex) {
		if (msgTypeIndex == MessageType.AddFriend.ordinal()) {
			this.msgType = MessageType.AddFriend;
		} else if (msgTypeIndex == MessageType.AddGroup.ordinal()) {
			this.msgType = MessageType.AddGroup;
		} else if (msgTypeIndex == MessageType.AddReceiveGroup.ordinal()) {
			this.msgType = MessageType.AddReceiveGroup;
		} else if (msgTypeIndex == MessageType.FriendMsg.ordinal()) {
			this.msgType = MessageType.FriendMsg;
		} else if (msgTypeIndex == MessageType.GroupMsg.ordinal()) {
			this.msgType = MessageType.GroupMsg;
		} else if (msgTypeIndex == MessageType.SysMsg.ordinal()) {
			this.msgType = MessageType.SysMsg;
		} else if (msgTypeIndex == MessageType.YYNotice.ordinal()) {
			this.msgType = MessageType.YYNotice;
		} else if (msgTypeIndex == MessageType.Stranger.ordinal()) {
			this.msgType = MessageType.Stranger;
		} else if (msgTypeIndex == MessageType.SayHello.ordinal()) {
			this.msgType = MessageType.SayHello;
		} else {
			this.msgType = MessageType.None;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(senderName);
		dest.writeString(senderPhotoUrl);
		dest.writeLong(senderUid);
		dest.writeLong(senderGid);
		dest.writeLong(senderFid);
		dest.writeLong(sendTime);
		dest.writeString(msgText);
		// A null msgType is sent as the ordinal of None, so the reader still gets an index it can
		// resolve.
		dest.writeInt((null == msgType ? MessageType.None.ordinal()
				: msgType.ordinal()));
		dest.writeInt(this.unReadCount);
		dest.writeString(this.msgOwnerName);
		// A null status is sent as the ordinal of UNREAD, so the reader restores UNREAD rather
		// than null.
		dest.writeInt((null == status ? Status.UNREAD.ordinal() : status
				.ordinal()));
		dest.writeString(this.reserve1);
		dest.writeString(this.reserve2);
		dest.writeString(this.reserve3);

	}
	
	@Override
    public String toString() {
    	StringBuilder builder = new StringBuilder();
    	builder.append("id=").append(id);
    	builder.append(",senderUid=").append(senderUid);
    	builder.append(",senderName=").append(senderName);
    	return builder.toString();
    }

	/**
	 * Android needs this to recreate instances; it hands off to the Parcel constructor.
	 */
	public static final Creator<MyMessageInfo> CREATOR = new Creator<MyMessageInfo>() {
		@Override
		public MyMessageInfo createFromParcel(Parcel source) {
			return new MyMessageInfo(source);
		}

		@Override
		public MyMessageInfo[] newArray(int size) {
			return new MyMessageInfo[size];
		}

	};
}
