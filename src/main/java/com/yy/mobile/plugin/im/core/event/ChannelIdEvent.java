/*
 * Immutable event carrying one channel id, set in the constructor and read through its getter.
 */
package com.yy.mobile.plugin.im.core.event;

public final class ChannelIdEvent {
    private final long channelId;

    public long getChannelId() {
        return channelId;
    }

    public ChannelIdEvent(long channelId) {
        this.channelId = channelId;
    }
}
