/*
 * Core contract for red packets: a cache keyed by request id, plus requests to send, grab and
 * query packets. Every method but the cache getter returns void, so replies come back outside
 * these calls.
 */
package com.yy.mobile.plugin.im.core.paosao;

import com.garvato.core.IBaseCore;

import java.util.Map;

/**
 * 红包core（实现为PaoSaoRedPacketCoreImpl）：发红包、抢红包、红包状态与领取详情
 */
public interface PaoSaoRedPacketCore extends IBaseCore {

    void putRedPacketCache(String requestId, PaoSaoRedPacketCache cache);

    /**
     * Reads what putRedPacketCache stored under the same request id.
     */
    PaoSaoRedPacketCache getRedPacketCache(String requestId);

    void sendRedPacketRequest(int type, int count, long amount, int mode, String topLivingId, String subLivingId,
                              String leaderUid, String leaderName, String sessionId, Map<String, String> customProps);

    void grabRedPacket(String redpacketId);

    void queryRedPacketGrabStatus(String redpacketId);

    /**
     * currentPageIndex and pageSize page through the grab details.
     */
    void queryRedPacketGrabDetails(String redpacketId, int currentPageIndex, int pageSize);
}
