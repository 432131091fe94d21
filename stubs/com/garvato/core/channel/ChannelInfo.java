// Stand-in for the host app's live-room channel ids (com.garvato.core.channel).
package com.garvato.core.channel;

public class ChannelInfo {

    public long topSid;
    public long subSid;

    public ChannelInfo(long topSid, long subSid) {
        this.topSid = topSid;
        this.subSid = subSid;
    }
}
