// Stand-in for the host app's live-room channel state (com.garvato.core.channel).
package com.garvato.core.channel;

public enum ChannelState {
    No_Channel, In_Channel
}
