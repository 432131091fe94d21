package com.im.protobase;

/**
 * Base of the nested structs in protocol.ProtocolMessages; the byte work is Marshallable's.
 */
public class BaseMessage extends Marshallable {
}
