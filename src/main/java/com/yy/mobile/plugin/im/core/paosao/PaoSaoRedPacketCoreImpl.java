/*
 * Sends four kinds of red-packet request through the ent protocol layer: send, grab, status and
 * details. It turns the matching responses into app events. Each request method builds a
 * RedPacketProtocol request, sends it with sendEntRequest, and adds the returned request ID to
 * pendingRequestIds. onReceiveWithContext handles a response only if its context ID is in that
 * list. It removes the ID and then dispatches on the message min type to one event per kind. A
 * separate in-memory map lets callers store and fetch PaoSaoRedPacketCache objects by request ID.
 */
package com.yy.mobile.plugin.im.core.paosao;

import android.text.TextUtils;

import com.yy.mobile.EventCenter;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.plugin.im.core.event.PaoSaoRedResultEvent;
import com.yy.mobile.plugin.im.core.event.RedBagStateEvent;
import com.yy.mobile.plugin.im.core.event.DispatchRedBagResultEventArgs;
import com.yy.mobile.plugin.im.core.event.GrabRedBagResultEventArgs;
import com.yy.mobile.util.DeviceInfoUtils;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.DeviceIdUtils;
import com.yy.mobile.util.AppVersionUtils;
import com.yy.mobile.util.NetworkUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.ent.EntError;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.redpacket.RedPacketProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaoSaoRedPacketCoreImpl extends AbstractBaseCore implements PaoSaoRedPacketCore {
    // 红包缓存
    private Map<String, PaoSaoRedPacketCache> redPacketCaches = new HashMap<String, PaoSaoRedPacketCache>();
    // 已发出、等待回包的请求ID
    private List<String> pendingRequestIds = new ArrayList<String>();

    /**
     * The red-packet protocol is registered before the core registers for events.
     */
    public PaoSaoRedPacketCoreImpl() {
        RedPacketProtocol.registerProtocol();
        ICoreManagerBase.register(this);
    }

    @Override
    public void putRedPacketCache(String requestId, PaoSaoRedPacketCache cache) {
        // A null or empty requestId is not stored, so a later lookup with it returns null. A
        // second put with the same ID replaces the first cache.
        if (!TextUtils.isEmpty(requestId)) {
            redPacketCaches.put(requestId, cache);
        }
    }

    @Override
    public PaoSaoRedPacketCache getRedPacketCache(String requestId) {
        // Returns null for an ID that was never stored.
        return redPacketCaches.get(requestId);
    }

    @CoreEvent(value = IEntClient.class)
    public void onReceiveWithContext(IEntProtocol response, EntContextV2 context) {
        // Responses to requests not sent by this core are ignored. Removing the ID means a second
        // response with the same ID is dropped.
        if (!pendingRequestIds.contains(context.getRequestId())) {
            return;
        }
        pendingRequestIds.remove(context.getRequestId());
        if (response != null) {
            // Responses of another max type, or of an unlisted min type, consume the pending ID
            // but post no event.
            if (response.getMsgMaxType().equals(RedPacketProtocol.MsgMaxType.RED_PACKET)) {
                if (response.getMsgMinType().equals(RedPacketProtocol.MsgMinType.SEND_RED_PACKET)) {
                    RedPacketProtocol.PRedPacketRsp rsp = (RedPacketProtocol.PRedPacketRsp) response;
                    EventCenter.getInstance().notifyEvent(new DispatchRedBagResultEventArgs(rsp.code.intValue(), rsp.amount.longValue()));
                } else if (response.getMsgMinType().equals(RedPacketProtocol.MsgMinType.GRAB_RED_PACKET)) {
                    RedPacketProtocol.PGrabRedPacketRsp rsp = (RedPacketProtocol.PGrabRedPacketRsp) response;
                    int grabResutl = rsp.result.intValue();
                    long grabAmount = rsp.amount.longValue();
                    String grabError = "";
                    // The error text is read only when result is 3 and extras holds "ERROR";
                    // otherwise an empty string is sent with the event.
                    if (grabResutl == 3 && rsp.extras.containsKey("ERROR")) {
                        grabError = rsp.extras.get("ERROR");
                    }
                    String rpId = "";
                    // rpId stays "" when data is empty; if data is non-empty but has no "ID"
                    // entry, the map lookup gives null.
                    if (!CollectionUtils.isEmpty(rsp.data)) {
                        rpId = rsp.data.get("ID");
                    }
                    EventCenter.getInstance().notifyEvent(new GrabRedBagResultEventArgs(grabResutl, grabError, grabAmount, rpId));
                } else if (response.getMsgMinType().equals(RedPacketProtocol.MsgMinType.GRAB_STATUS)) {
                    RedPacketProtocol.PMobGrabRedPacketStatusRes rsp = (RedPacketProtocol.PMobGrabRedPacketStatusRes) response;
                    EventCenter.getInstance().notifyEvent(new RedBagStateEvent(rsp.status.intValue(), rsp.rpId, rsp.leftCount.intValue(), rsp.totalCount.intValue()));
                } else if (response.getMsgMinType().equals(RedPacketProtocol.MsgMinType.GRAB_DETAILS)) {
                    RedPacketProtocol.PMobGrabRedPacketResultDetailsRsp rsp =
                            (RedPacketProtocol.PMobGrabRedPacketResultDetailsRsp) response;
                    // Copies each unsigned protocol field into a plain PaoSaoRedResultInfo so
                    // listeners receive ordinary ints and longs.
                    PaoSaoRedResultInfo redResultInfo = new PaoSaoRedResultInfo();
                    redResultInfo.result = rsp.result.intValue();
                    redResultInfo.curPageIndex = rsp.curPageIndex.intValue();
                    redResultInfo.pageSum = rsp.pageSum.intValue();
                    redResultInfo.rpAmount = rsp.rpAmount.longValue();
                    redResultInfo.rpGrab = rsp.rpGrab.intValue();
                    redResultInfo.rpLeft = rsp.rpLeft.longValue();
                    redResultInfo.rpSum = rsp.rpSum.intValue();
                    redResultInfo.rpId = rsp.rpId;
                    redResultInfo.rpOwner = rsp.rpOwner.longValue();
                    redResultInfo.grabUserInfoList = (List<Map<String, String>>) rsp.grabUserInfoList.clone();
                    // Without a "rpTopUid" entry, rpTopUid keeps its default of 0.
                    if (!CollectionUtils.isEmpty(rsp.extInfo) && rsp.extInfo.containsKey("rpTopUid")) {
                        String topUidStr = rsp.extInfo.get("rpTopUid");
                        redResultInfo.rpTopUid = Long.valueOf(topUidStr);
                    }

                    EventCenter.getInstance().notifyEvent(new PaoSaoRedResultEvent(redResultInfo));
                }
            }
        }
    }

    /**
     * Errors post no event, and the request ID is not removed from pendingRequestIds here.
     */
    @CoreEvent(value = IEntClient.class)
    public void onError(IEntProtocol protocol, EntError err) {
        //do nothing
    }

    /**
     * topLivingId becomes the target ID. The group ID, leader uid, leader name and session ID go
     * into extras under fixed keys. customProps are merged after those keys, so a custom entry
     * such as "seqId" → "9" overrides the sessionId value.
     */
    @Override
    public void sendRedPacketRequest(int type, int count, long amount, int mode, String topLivingId, String subLivingId, String leaderUid, String leaderName, String sessionId, Map<String, String> customProps) {
        RedPacketProtocol.PRedPacketReq req = new RedPacketProtocol.PRedPacketReq();
        req.type = Uint32.toUInt(type);
        req.count = Uint32.toUInt(count);
        req.totalAmount = Uint32.toUInt(amount);
        req.mode = Uint32.toUInt(mode);
        req.targetId = topLivingId;
        req.appVersion = AppVersionUtils.getVersionInfo(AppConfig.getInstance().getContext()).getVersionName();
        // The platform is always sent as 1; grabRedPacket sends the same value as the string "1".
        req.platform = Uint32.toUInt(1);
        req.deviceId = DeviceInfoUtils.getDeviceId(getContext());
        req.imei = DeviceIdUtils.getImei(AppConfig.getInstance().getContext());
        req.ip = NetworkUtils.getLocalIp();
        req.mac = DeviceIdUtils.getMacAddress(AppConfig.getInstance().getContext());

        Map<String, String > params = new HashMap<>();
        params.put("yyGroupId", subLivingId);
        params.put("yyGroupMemberNum", leaderUid);
        params.put("YYGroupRPUserNick", leaderName);
        params.put("seqId", sessionId);
        if (!CollectionUtils.isEmpty(customProps)) {
            params.putAll(customProps);
        }
        req.extras = params;
        Logger.debug(this, "PRedPacketReq req " + req);
        // Recording the ID returned by sendEntRequest is what lets onReceiveWithContext accept the
        // reply.
        pendingRequestIds.add(sendEntRequest(req));
    }

    @Override
    public void grabRedPacket(String redpacketId) {
        // The grab request carries client details in its params map: platform, app version, local
        // IP and MAC address.
        RedPacketProtocol.PGrabRedPacketReq req = new RedPacketProtocol.PGrabRedPacketReq();
        req.rpId = redpacketId;
        String appVersion = AppVersionUtils.getVersionInfo(AppConfig.getInstance().getContext()).getVersionName();
        req.params.put("PLATFORM", "1");
        req.params.put("YYVERSION", appVersion);
        String ip = NetworkUtils.getLocalIp();
        req.params.put("IP", ip);
        req.params.put("MAC", DeviceIdUtils.getMacAddress(AppConfig.getInstance().getContext()));
        Logger.debug(this, "reqGrabRedPacket req " + req);
        pendingRequestIds.add(sendEntRequest(req));
    }

    @Override
    public void queryRedPacketGrabStatus(String redpacketId) {
        RedPacketProtocol.PMobGrabRedPacketStatusReq req = new RedPacketProtocol.PMobGrabRedPacketStatusReq();
        req.rpId = redpacketId;
        pendingRequestIds.add(sendEntRequest(req));
    }

    @Override
    public void queryRedPacketGrabDetails(String redpacketId, int currentPageIndex, int pageSize) {
        RedPacketProtocol.PMobGrabRedPacketResultDetailsReq req = new RedPacketProtocol.PMobGrabRedPacketResultDetailsReq();
        req.rpId = redpacketId;
        // Page index and page size are passed through unchanged as unsigned values, with no range
        // check here.
        req.pageIndex = Uint32.toUInt(currentPageIndex);
        req.pageSize = Uint32.toUInt(pageSize);
        req.appVersion = AppVersionUtils.getVersionInfo(AppConfig.getInstance().getContext()).getVersionName();
        req.platform = Uint32.toUInt(1);

        pendingRequestIds.add(sendEntRequest(req));
    }

}
