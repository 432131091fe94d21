// Stand-in for the host app's location failure event (posted by the host) (com.garvato.core.foundation.event).
package com.garvato.core.foundation.event;

public class ErrorLbsInfoEventArgs {

    private final int code;
    private final int type;
    private final String message;

    public ErrorLbsInfoEventArgs(int code, int type, String message) {
        this.code = code;
        this.type = type;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
