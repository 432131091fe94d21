package com.im.proto.resource;

import com.im.protocol.message.MessageTypes;

public class AppChannelModels {
    /** Asks for a user's app-channel photos; answered by ResourceProtocol.ResourceTable (501). */
    public static class AppChannelInfoRequest extends MessageTypes.FieldsMessage {
        public static final int TYPE = 3001;

        public AppChannelInfoRequest(int userId) {
            super(TYPE, userId);
        }
    }
}
