package com.im.protobase;

/**
 * Base of the host channel messages in ChannelCodec; the byte work is Marshallable's.
 */
public class ProtoMessage extends Marshallable {
    public ProtoMessage() {
    }
}
