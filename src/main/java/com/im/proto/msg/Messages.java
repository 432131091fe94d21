/*
 * Groups message type constants and message classes. BaseMessage reports its stored type and a
 * fixed category. TextMessage sets type 2 in its constructor and, when parsing, reads a UTF-8
 * string after the base fields.
 */
package com.im.proto.msg;

import com.im.protobase.ImMessage;

public class Messages {
    public static class MessageType2 {
        public static final int TYPE_1 = 0x01;
        public static final int TYPE_2 = 0x02;
        public static final int TYPE_3 = 0x03;
        public static final int TYPE_4 = 0x04;
        public static final int TYPE_5 = 0x05;
        public static final int TYPE_6 = 0x06;
    }
    
    public static class BaseMessage extends ImMessage {
    	protected int messageType; 
    	
		@Override
		public int getMessageType() {
			return messageType;
		}   
		
		@Override
		public int getCategory() {
			return 0x03;
		}
    }

    public static class TextMessage extends BaseMessage {
    	//类型标识-2
    	public String text; //文本信息

    	public TextMessage() {
    		messageType = MessageType2.TYPE_2;
    	}
    	
    	@Override
    	public void parse(byte[] datas) {
    		super.parse(datas);
    		// The base parse has to run first, so the string is read from where the base fields
    		// end.
    		text = readString("utf-8");
    	}
    }
}
