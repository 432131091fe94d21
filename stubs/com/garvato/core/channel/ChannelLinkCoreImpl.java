// Stand-in for the host app's live-room channel core: which channel the user is in; each change posts ChannelUpdateEvent.
package com.garvato.core.channel;

import com.garvato.core.AbstractBaseCore;
import com.yy.mobile.EventCenter;
import com.yy.mobile.sdkwrapper.yylive.media.event.ChannelUpdateEvent;

public class ChannelLinkCoreImpl extends AbstractBaseCore implements IChannelLinkCore {

    private ChannelInfo current;

    @Override
    public ChannelState getChannelState() {
        return current == null ? ChannelState.No_Channel : ChannelState.In_Channel;
    }

    /** The channel the user is in, or null. */
    @Override
    public ChannelInfo getCurrentChannelInfo() {
        return current;
    }

    @Override
    public void leaveChannel() {
        if (current != null) {
            current = null;
            EventCenter.getDefault().post(new ChannelUpdateEvent(null));
        }
    }
}
