// Stand-in for the host app's live-room channel core interface (com.garvato.core.channel).
package com.garvato.core.channel;

import com.garvato.core.IBaseCore;

public interface IChannelLinkCore extends IBaseCore {

    ChannelState getChannelState();

    ChannelInfo getCurrentChannelInfo();

    void leaveChannel();
}
