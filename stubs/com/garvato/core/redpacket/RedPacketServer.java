// Stand-in for the host's red-packet service: keeps packets (the signed-in user's or another member's), announces each in its group, splits it evenly among its grabbers, one grab a user.
package com.garvato.core.redpacket;

import com.garvato.core.ent.EntCoreImpl;
import com.garvato.core.ent.protos.IEntProtocol;
import com.im.server.ImServer;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.json.JsonHelper;
import com.yy.mobile.yyprotocol.core.Uint32;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class RedPacketServer implements EntCoreImpl.Server {

    public static final RedPacketServer INSTANCE = new RedPacketServer();

    private static class Packet {
        long owner;
        int count;
        long amount;
        long left;
        final Map<Long, Long> grabs = new LinkedHashMap<>();
        final Map<Long, Long> grabTimes = new HashMap<>();
    }

    private final Map<String, Packet> packets = new HashMap<>();

    /** Grabbers learn of a packet from its announcement in the group (extras "yyGroupId"), as a group message from the sender. */
    private static void announce(RedPacketProtocol.PRedPacketReq req, String rpId, long owner) {
        String gid = req.extras.get("yyGroupId");
        if (gid != null) {
            Map<String, String> info = new LinkedHashMap<>();
            info.put("rpId", rpId);
            info.put("rpWord", req.targetId);
            Map<Integer, String> ext = new HashMap<>();
            ext.put(1, JsonHelper.parser.toJson(info));
            ImServer.getInstance().deliverGroupMessage(Integer.parseInt(gid), Integer.parseInt(gid), owner, req.targetId, ext);
        }
    }

    /** Another member (owner) sends a packet to group gid, as for ImServer.deliverGroupMessage; returns its id. */
    public synchronized String send(long owner, int gid, int count, long amount, String word) {
        RedPacketProtocol.PRedPacketReq req = new RedPacketProtocol.PRedPacketReq();
        req.count = Uint32.toUInt(count);
        req.totalAmount = Uint32.toUInt(amount);
        req.targetId = word;
        req.extras.put("yyGroupId", String.valueOf(gid));
        return create(owner, req);
    }

    /** The packet's id, or null when its count or amount does not allow it. */
    private String create(long owner, RedPacketProtocol.PRedPacketReq req) {
        Packet p = new Packet();
        p.owner = owner;
        p.count = req.count.intValue();
        p.amount = p.left = req.totalAmount.longValue();
        if (p.count <= 0 || p.amount < p.count) {
            return null;
        }
        String rpId = UUID.randomUUID().toString();
        packets.put(rpId, p);
        announce(req, rpId, p.owner);
        return rpId;
    }

    @Override
    public synchronized IEntProtocol answer(IEntProtocol msg) {
        if (msg instanceof RedPacketProtocol.PRedPacketReq) {
            RedPacketProtocol.PRedPacketReq req = (RedPacketProtocol.PRedPacketReq) msg;
            RedPacketProtocol.PRedPacketRsp rsp = new RedPacketProtocol.PRedPacketRsp();
            boolean ok = create(LoginUtil.getUid(), req) != null;
            rsp.code = Uint32.toUInt(ok ? 0 : 1);
            rsp.amount = Uint32.toUInt(ok ? req.totalAmount.longValue() : 0);
            return rsp;
        }
        if (msg instanceof RedPacketProtocol.PGrabRedPacketReq) {
            RedPacketProtocol.PGrabRedPacketReq req = (RedPacketProtocol.PGrabRedPacketReq) msg;
            RedPacketProtocol.PGrabRedPacketRsp rsp = new RedPacketProtocol.PGrabRedPacketRsp();
            Packet p = packets.get(req.rpId);
            long got = 0;
            int result;
            if (p == null) {
                result = 3;
                rsp.extras.put("ERROR", "no such red packet");
            } else if (p.grabs.containsKey(LoginUtil.getUid())) {
                result = 2;
            } else if (p.grabs.size() >= p.count) {
                result = 4;
            } else {
                int leftCount = p.count - p.grabs.size();
                got = leftCount == 1 ? p.left : p.left / leftCount;
                p.left -= got;
                p.grabs.put(LoginUtil.getUid(), got);
                p.grabTimes.put(LoginUtil.getUid(), System.currentTimeMillis());
                result = 0;
            }
            rsp.data.put("ID", req.rpId);
            rsp.result = Uint32.toUInt(result);
            rsp.amount = Uint32.toUInt(got);
            return rsp;
        }
        if (msg instanceof RedPacketProtocol.PMobGrabRedPacketStatusReq) {
            RedPacketProtocol.PMobGrabRedPacketStatusReq req = (RedPacketProtocol.PMobGrabRedPacketStatusReq) msg;
            RedPacketProtocol.PMobGrabRedPacketStatusRes rsp = new RedPacketProtocol.PMobGrabRedPacketStatusRes();
            Packet p = packets.get(req.rpId);
            // filled as the client reads them: status the query's code, leftCount what the asker
            // grabbed, totalCount the packet's state (0 open, 2 all taken)
            Long got = p == null ? null : p.grabs.get(LoginUtil.getUid());
            rsp.rpId = req.rpId;
            rsp.status = Uint32.toUInt(p == null ? 1 : 0);
            rsp.leftCount = Uint32.toUInt(got == null ? 0 : got);
            rsp.totalCount = Uint32.toUInt(p == null || p.grabs.size() < p.count ? 0 : 2);
            return rsp;
        }
        RedPacketProtocol.PMobGrabRedPacketResultDetailsReq req = (RedPacketProtocol.PMobGrabRedPacketResultDetailsReq) msg;
        RedPacketProtocol.PMobGrabRedPacketResultDetailsRsp rsp = new RedPacketProtocol.PMobGrabRedPacketResultDetailsRsp();
        Packet p = packets.get(req.rpId);
        int page = req.pageIndex.intValue();
        int size = Math.max(1, req.pageSize.intValue());
        rsp.rpId = req.rpId;
        rsp.result = Uint32.toUInt(p == null ? 1 : 0);
        rsp.curPageIndex = Uint32.toUInt(page);
        rsp.pageSum = Uint32.toUInt(p == null ? 0 : (p.grabs.size() + size - 1) / size);
        rsp.rpAmount = Uint32.toUInt(p == null ? 0 : p.amount);
        rsp.rpGrab = Uint32.toUInt(p == null ? 0 : p.grabs.size());
        rsp.rpLeft = Uint32.toUInt(p == null ? 0 : p.left);
        rsp.rpSum = Uint32.toUInt(p == null ? 0 : p.count);
        rsp.rpOwner = Uint32.toUInt(p == null ? 0 : p.owner);
        if (p != null) {
            int i = 0;
            for (Map.Entry<Long, Long> g : p.grabs.entrySet()) {
                if (i++ / size == page) {
                    Map<String, String> row = new HashMap<>();
                    row.put("uid", String.valueOf(g.getKey()));
                    row.put("amount", String.valueOf(g.getValue()));
                    row.put("nick", ImServer.getInstance().user(g.getKey()).nick);
                    row.put("time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(p.grabTimes.get(g.getKey()))));
                    rsp.grabUserInfoList.add(row);
                }
            }
        }
        return rsp;
    }
}
