// Stand-in for the host app's red-packet protocol (com.garvato.core.redpacket): its ent-channel messages; registering it connects RedPacketServer.
package com.garvato.core.redpacket;

import com.garvato.core.ent.EntCoreImpl;
import com.garvato.core.ent.protos.IEntProtocol;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RedPacketProtocol {

    public static class MsgMaxType {
        public static final Uint32 RED_PACKET = Uint32.toUInt(3201);
    }

    public static class MsgMinType {
        public static final Uint32 SEND_RED_PACKET = Uint32.toUInt(1);
        public static final Uint32 GRAB_RED_PACKET = Uint32.toUInt(2);
        public static final Uint32 GRAB_STATUS = Uint32.toUInt(3);
        public static final Uint32 GRAB_DETAILS = Uint32.toUInt(4);
    }

    public static void registerProtocol() {
        EntCoreImpl.registerServer(MsgMaxType.RED_PACKET, RedPacketServer.INSTANCE);
    }

    abstract static class Message implements IEntProtocol {

        private final Uint32 minType;

        Message(Uint32 minType) {
            this.minType = minType;
        }

        @Override
        public Uint32 getMsgMaxType() {
            return MsgMaxType.RED_PACKET;
        }

        @Override
        public Uint32 getMsgMinType() {
            return minType;
        }
    }

    public static class PRedPacketReq extends Message {
        public Uint32 type, count, totalAmount, mode, platform;
        public String targetId, appVersion, deviceId, imei, ip, mac;
        public Map<String, String> extras = new HashMap<>();

        public PRedPacketReq() {
            super(MsgMinType.SEND_RED_PACKET);
        }
    }

    public static class PRedPacketRsp extends Message {
        public Uint32 code, amount;

        public PRedPacketRsp() {
            super(MsgMinType.SEND_RED_PACKET);
        }
    }

    public static class PGrabRedPacketReq extends Message {
        public String rpId;
        public Map<String, String> params = new HashMap<>();

        public PGrabRedPacketReq() {
            super(MsgMinType.GRAB_RED_PACKET);
        }
    }

    public static class PGrabRedPacketRsp extends Message {
        public Uint32 result, amount;
        public Map<String, String> extras = new HashMap<>();
        public Map<String, String> data = new HashMap<>();

        public PGrabRedPacketRsp() {
            super(MsgMinType.GRAB_RED_PACKET);
        }
    }

    public static class PMobGrabRedPacketStatusReq extends Message {
        public String rpId;

        public PMobGrabRedPacketStatusReq() {
            super(MsgMinType.GRAB_STATUS);
        }
    }

    public static class PMobGrabRedPacketStatusRes extends Message {
        public Uint32 status, leftCount, totalCount;
        public String rpId;

        public PMobGrabRedPacketStatusRes() {
            super(MsgMinType.GRAB_STATUS);
        }
    }

    public static class PMobGrabRedPacketResultDetailsReq extends Message {
        public String rpId;
        public Uint32 pageIndex, pageSize, platform;
        public String appVersion;

        public PMobGrabRedPacketResultDetailsReq() {
            super(MsgMinType.GRAB_DETAILS);
        }
    }

    public static class PMobGrabRedPacketResultDetailsRsp extends Message {
        public Uint32 result, curPageIndex, pageSum, rpAmount, rpGrab, rpLeft, rpSum, rpOwner;
        public String rpId;
        public ArrayList<Map<String, String>> grabUserInfoList = new ArrayList<>();
        public Map<String, String> extInfo = new HashMap<>();

        public PMobGrabRedPacketResultDetailsRsp() {
            super(MsgMinType.GRAB_DETAILS);
        }
    }
}
