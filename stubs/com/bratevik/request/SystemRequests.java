// Stand-in for the IM SDK's system requests (com.bratevik.request): the device description sent at SDK start.
package com.bratevik.request;

public class SystemRequests {

    public static class SystemInitRequest {

        public final byte type;
        public final String appKey;
        public int mnc;
        public int mcc;
        public long uid;
        public String clientVersion;
        public String deviceId;
        public String phoneModel;
        public String systemVersion;

        public SystemInitRequest(byte type, String appKey) {
            this.type = type;
            this.appKey = appKey;
        }
    }
}
