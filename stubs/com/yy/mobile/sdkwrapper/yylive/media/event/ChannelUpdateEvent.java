// Stand-in for the host app's "live-room channel changed" event (com.yy.mobile.sdkwrapper.yylive.media.event).
package com.yy.mobile.sdkwrapper.yylive.media.event;

import com.garvato.core.channel.ChannelInfo;

public class ChannelUpdateEvent {

    /** The channel now joined, or null after leaving. */
    public final ChannelInfo channel;

    public ChannelUpdateEvent(ChannelInfo channel) {
        this.channel = channel;
    }
}
