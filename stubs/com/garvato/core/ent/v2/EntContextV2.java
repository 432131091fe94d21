// Stand-in for the host app's ent-channel answer context (com.garvato.core.ent.v2): the id of the request answered.
package com.garvato.core.ent.v2;

public class EntContextV2 {

    private final String requestId;

    public EntContextV2(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
