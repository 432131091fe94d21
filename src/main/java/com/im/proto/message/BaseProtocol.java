package com.im.proto.message;

import com.im.protobase.ImMessage;

/**
 * Base of the IM module's answers (category 100). Each family names the type id its own way
 * (uri, cmdId, typeId); a class sets one of them.
 */
public class BaseProtocol {
    public static class BaseMessage extends ImMessage {
        protected int uri;
        protected int cmdId;
        protected int typeId;

        @Override
        public int getCategory() {
            return 100;
        }

        @Override
        public int getMessageType() {
            return uri != 0 ? uri : cmdId != 0 ? cmdId : typeId;
        }
    }

    public static class HeartbeatRequest extends BaseMessage {
        public int timeA;
        public int timeB;

        @Override
        public void decode(byte[] data) {
            super.decode(data);
            timeA = readInt();
            timeB = readInt();
        }
    }

    public static class HeartbeatResponse extends HeartbeatRequest {
        public HeartbeatResponse() {
            uri = 1;
        }
    }
}
