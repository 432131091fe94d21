// Stand-in for the host app's special IM message notice event (red packet, gathering) (com.garvato.core.im.event).
package com.garvato.core.im.event;

public class SpecialImMsgEventArgs {

    private final long type;
    private final String text;

    public SpecialImMsgEventArgs(long type, String text, Object extra) {
        this.type = type;
        this.text = text;
    }

    public long getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
