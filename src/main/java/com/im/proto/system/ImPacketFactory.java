/*
 * Builds the system module's requests. Each class pins modType 0 and its own request type, and its
 * encode writes its fields in a fixed order and then returns the bytes through Marshallable. Unset
 * arrays and strings go out as zero lengths, not as absent fields.
 */
package com.im.proto.system;

import com.im.protobase.ImRequest;

/**
 * Requests to the system module (modType 0): connect, login, logout, network change, own online
 * state and flags.
 */
public class ImPacketFactory {
    /**
     * Fixes modType at 0 for every request below, so onChunk answers for them come back to the
     * system module.
     */
    public static abstract class SystemRequest extends ImRequest {
        @Override
        public int getModType() {
            return 0;
        }
    }

    public static class ConnectInfo extends SystemRequest {
        public static final int TYPE = 1;
        public byte type;
        public int mcc;
        public int mnc;
        public int appId;
        public int mode;
        public byte[] buffer;
        public byte[] token;
        public String clientId;
        public String sdkClientId;
        public String account;
        public String deviceId;
        public String phoneModel;
        public String osVersion;
        public String logPath;

        /**
         * Only type and clientId are set here; the numeric fields start at zero and the rest at
         * null.
         */
        public ConnectInfo(byte type, String clientId) {
            this.type = type;
            this.clientId = clientId;
        }

        @Override
        public int getReqType() {
            return TYPE;
        }

        @Override
        public byte[] encode() {
            // Layout: one type byte, four 4-byte ints, two length-prefixed arrays and seven
            // length-prefixed strings. With every array and string null, the body is 1+16+8+28 =
            // 53 bytes.
            writeByte(type);
            writeInt(mcc);
            writeInt(mnc);
            writeInt(appId);
            writeInt(mode);
            writeBytes(buffer);
            writeBytes(token);
            writeString(clientId);
            writeString(sdkClientId);
            writeString(account);
            writeString(deviceId);
            writeString(phoneModel);
            writeString(osVersion);
            writeString(logPath);
            // writeToBytes rewinds the buffer, so calling encode a second time rewrites the same
            // bytes from the start instead of appending.
            return super.encode();
        }
    }

    public static class LoginRequest extends SystemRequest {
        public static final int TYPE = 2;
        public int uid;
        public String passport;
        public byte[] token;
        public byte invisible;
        public String ticket;
        public byte[] extra;
        public int authType;
        public boolean anonymous;
        public int terminalType;
        public boolean useSpareDomain;

        public LoginRequest(int uid, String passport, byte[] token, byte invisible, String ticket, byte[] extra,
                            int authType, boolean anonymous, int terminalType, boolean useSpareDomain) {
            this.uid = uid;
            this.passport = passport;
            this.token = token;
            this.invisible = invisible;
            this.ticket = ticket;
            this.extra = extra;
            this.authType = authType;
            this.anonymous = anonymous;
            this.terminalType = terminalType;
            this.useSpareDomain = useSpareDomain;
        }

        @Override
        public int getReqType() {
            return TYPE;
        }

        @Override
        public byte[] encode() {
            // The write order is the wire order. For example, uid 5 and passport "ab" start the
            // body with 05 00 00 00 02 00 00 00 61 62.
            writeInt(uid);
            writeString(passport);
            writeBytes(token);
            writeByte(invisible);
            writeString(ticket);
            writeBytes(extra);
            writeInt(authType);
            // Each boolean takes a single byte, 1 or 0.
            writeBoolean(anonymous);
            writeInt(terminalType);
            writeBoolean(useSpareDomain);
            return super.encode();
        }
    }

    /**
     * With no encode override, the body is whatever an untouched buffer yields, which is zero
     * bytes.
     */
    public static class LogoutRequest extends SystemRequest {
        public static final int TYPE = 3;

        @Override
        public int getReqType() {
            return TYPE;
        }
    }

    /** 0 wifi, 1 mobile, 2 other or none. */
    public static class NetworkChangeRequest extends SystemRequest {
        public static final int TYPE = 4;
        public int networkType;

        public NetworkChangeRequest(int networkType) {
            this.networkType = networkType;
        }

        @Override
        public int getReqType() {
            return TYPE;
        }

        @Override
        public byte[] encode() {
            // The body is exactly four bytes, so type 1 becomes 01 00 00 00.
            writeInt(networkType);
            return super.encode();
        }
    }

    /** 1 invisible, 0 online. */
    public static class SetStatusRequest extends SystemRequest {
        public static final int TYPE = 5;
        public byte state;

        public SetStatusRequest(byte state) {
            this.state = state;
        }

        @Override
        public int getReqType() {
            return TYPE;
        }

        @Override
        public byte[] encode() {
            // The body is the single state byte.
            writeByte(state);
            return super.encode();
        }
    }

    public static class SetFlagRequest extends SystemRequest {
        public static final int TYPE = 6;
        public int flag;
        public boolean value;

        public SetFlagRequest(int flag, boolean value) {
            this.flag = flag;
            this.value = value;
        }

        @Override
        public int getReqType() {
            return TYPE;
        }

        @Override
        public byte[] encode() {
            // The body is five bytes: the flag and then 1 or 0. ImLogin.setEnabled(true) gives 01
            // 00 00 00 01.
            writeInt(flag);
            writeBoolean(value);
            return super.encode();
        }
    }
}
