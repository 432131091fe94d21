package com.im.net.protocol;

import com.im.protobase.ImRequest;

/**
 * Requests to the IM module (modType 100); getType() is the request type.
 */
public class Protocol {
    public static abstract class Packet extends ImRequest {
        public abstract int getType();

        @Override
        public int getModType() {
            return 100;
        }

        @Override
        public int getReqType() {
            return getType();
        }
    }
}
