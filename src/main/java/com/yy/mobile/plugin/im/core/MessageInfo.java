/*
 * Abstract ORMLite-mapped base for message list entries. It holds the message type, text, sender
 * details and a send time in epoch milliseconds, and formats that time for display.
 */
package com.yy.mobile.plugin.im.core;

import com.j256.ormlite.field.DatabaseField;
import com.yy.mobile.util.DateFormats;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public abstract class MessageInfo implements Serializable{
	
	public final static String ID_FIELD_NAME = "id";
	
	public final static String MSGTYPE_FIELD_NAME = "msgType";
	
	public final static String SENDERUID_FIELD_NAME = "senderUid";
	
	public final static String SENDTIME_FIELD_NAME = "sendTime";
	
	public final static String SENDERGID_FIELD_NAME = "senderGid";

	public final static String SENDERFID_FIELD_NAME = "senderFid";

	@DatabaseField(generatedId = true)
	public long id;
	
	@DatabaseField(canBeNull = false, columnName = MSGTYPE_FIELD_NAME)
	public MessageType msgType;
	
	@DatabaseField
	public String msgText;
	
	@DatabaseField
	public String senderName;
	
	@DatabaseField
	public String senderPhotoUrl;
	
	@DatabaseField(columnName = SENDERUID_FIELD_NAME, defaultValue = "0")
	public long senderUid = 0;
	
	@DatabaseField(columnName = SENDERGID_FIELD_NAME, defaultValue = "0")
	public long senderGid = 0;

	@DatabaseField(columnName = SENDERFID_FIELD_NAME, defaultValue = "0")
	public long senderFid = 0;

	@DatabaseField(columnName = SENDTIME_FIELD_NAME)
	public long sendTime;
	
	/**
	 * Measures from 23:59:59 today back to sendTime, and a future sendTime clamps to 0. The number
	 * of whole days picks the pattern: 0 gives HH:mm, anything more gives month and day. For
	 * example, a message sent at 09:30 today leaves about 14.5 hours, so dayDiff is 0 and the
	 * result is "09:30". One sent at 22:00 yesterday leaves about 26 hours, so dayDiff is 1.
	 */
	public String getSenderTimeFormatString() {

		final Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, 23);
		time.set(Calendar.MINUTE, 59);
		time.set(Calendar.SECOND, 59);
		
		long timeDiff = time.getTime().getTime() - sendTime;
		
		if (timeDiff < 0) {
			timeDiff = 0;
		}
		
		final long dayDiff = timeDiff / (1000 * 60 * 60 * 24);
		// Reuses the same calendar for sendTime, which must be epoch milliseconds.
		time.clear();
		time.setTimeInMillis(sendTime);
		
		final SimpleDateFormat formatter = DateFormats.getDateFormat(dayDiff == 0 ? "HH:mm" : "M月d日");
		final StringBuilder builder = new StringBuilder();
		final String sendTimeString = formatter.format(time.getTime());
		builder.append(sendTimeString);

		return builder.toString();
	}
}
