package com.im.protobase;

/**
 * An answer or event from the IM service: the module it came from (0 system, 100 IM, 3 notify)
 * and its type within that module.
 */
public abstract class ImMessage extends Marshallable {
    public abstract int getCategory();

    public int getMessageType() {
        return 0;
    }

    public int getType() {
        return getMessageType();
    }
}
