/*
 * Immutable event holding a result code, a string rpId, an int grabbed amount and an int status
 * for one red bag. It also provides a toString that renders them as readable text.
 */
package com.yy.mobile.plugin.im.core.event;

public final class RedBagStateEvent {
    private final int code;
    private final String rpId;
    private final int grabbedAmount;
    private final int rpStatus;

    public int getCode() {
        return code;
    }

    public String getRpId() {
        return rpId;
    }

    public int getGrabbedAmount() {
        return grabbedAmount;
    }

    public int getRpStatus() {
        return rpStatus;
    }

    public RedBagStateEvent(final int code,
                            final String rpId,
                            final int grabbedAmount,
                            final int rpStatus) {
        this.code = code;
        this.rpId = rpId;
        this.grabbedAmount = grabbedAmount;
        this.rpStatus = rpStatus;
    }

    @Override
    public String toString() {
        // The text includes rpId, grabbedAmount and rpStatus but leaves out code, so two events
        // that differ only in code print the same.
        return "{" +
                "RedBagStateResultEventArgs rpId :" + rpId +
                " grabbedAmount :" + grabbedAmount +
                " rpStatus :" + rpStatus +
                "}";
    }
}
