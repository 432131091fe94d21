package com.im.protobase;

/**
 * A request to the IM service: the module that takes it and its type within that module. The
 * body is what encode() returns.
 */
public abstract class ImRequest extends Marshallable {
    public abstract int getModType();

    public abstract int getReqType();
}
