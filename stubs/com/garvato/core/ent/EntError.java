// Stand-in for the host app's ent-channel failure (com.garvato.core.ent).
package com.garvato.core.ent;

public class EntError {

    public final String requestId;
    public final String message;

    public EntError(String requestId, String message) {
        this.requestId = requestId;
        this.message = message;
    }
}
