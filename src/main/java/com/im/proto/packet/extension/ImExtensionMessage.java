/*
 * Decodes an extension answer from the IM module's little-endian body.
 */
package com.im.proto.packet.extension;

import com.im.proto.message.BaseProtocol;

/**
 * Extension answers of the IM module.
 */
public class ImExtensionMessage extends BaseProtocol {
    /** Type 401: three ints, then two strings. */
    public static class ExtensionPayloadMessage extends BaseMessage {
        public int first;
        public int second;
        public int third;
        public String fourth;
        public String fifth;

        public ExtensionPayloadMessage() {
            uri = 401;
        }

        @Override
        public void decode(byte[] data) {
            // super.decode wraps the bytes. Then three 4-byte ints are read at offsets 0, 4 and 8,
            // followed by two strings, each led by a 32-bit length.
            super.decode(data);
            first = readInt();
            second = readInt();
            third = readInt();
            fourth = readString("utf-8");
            fifth = readString("utf-8");
        }
    }
}
