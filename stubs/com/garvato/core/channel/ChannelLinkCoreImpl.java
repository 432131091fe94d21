// Stand-in for the host app's live-room channel core: the user is in no channel.
package com.garvato.core.channel;

import com.garvato.core.AbstractBaseCore;

public class ChannelLinkCoreImpl extends AbstractBaseCore implements IChannelLinkCore {

    @Override
    public ChannelState getChannelState() {
        return ChannelState.No_Channel;
    }

    @Override
    public ChannelInfo getCurrentChannelInfo() {
        return null;
    }

    /** There is no channel to leave. */
    @Override
    public void leaveChannel() {
    }
}
