package com.im.protobase;

/**
 * Base of the group structs in ImGroupPackets; the byte work is Marshallable's.
 */
public class BasePacket extends Marshallable {
}
