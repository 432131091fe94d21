/*
 * Sends user-info requests and report records to the IM server as PacketTypes packets through
 * ImSdk's request sender, and keeps one shared instance that registers with IMServiceImpl when
 * built and unregisters in destroy. Each request method builds a packet from its arguments,
 * converting long uids through UidConverter, and returns 0 once the packet is handed to the sender
 * or -1 when the request is refused. No reply data comes back through these methods.
 */
package com.yy.im.user.impl;

import com.duowan.mobile.utils.Logger;
import com.im.channel.PacketTypes;
import com.im.module.UidConverter;
import com.im.outlet.ImSdk;
import com.yy.im.IMServiceImpl;
import com.yy.im.user.UserInfo;
import com.yy.im.user.UserModule;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * 用户模块功能实现
 *
 */
public class UserImpl implements UserModule {

    private static final String TAG = "UserImpl";

    /**
     * Shared instance, created lazily by getInstance and cleared by destroy.
     */
    private static UserImpl INSTANCE = null;

    private UserImpl() {
        // The constructor hands the new object to postStart, so registration happens once for each
        // instance built.
        postStart(this);
    }

    public static UserImpl getInstance() {
        // Locking on the class stops two threads from both seeing null and building two instances,
        // each of which would register itself.
        synchronized (UserImpl.class) {
            if (INSTANCE == null) {
                INSTANCE = new UserImpl();
            }
            return INSTANCE;
        }
    }

    public void destroy() {
        // Unregister before clearing the field; a later getInstance builds a new object, which
        // registers again through its constructor.
        postStop(this);
        INSTANCE = null;
    }

    @Override
    public int postStart(Object g) {
        return IMServiceImpl.getInstance().postStart(g);
    }

    @Override
    public int postStop(Object g) {
        return IMServiceImpl.getInstance().postStop(g);
    }

    @Override
    public int getUserInfo(long uid) {
        // Stays -1 unless both the SDK and its request sender exist and the packet has been sent.
        int err = -1;
        if (ImSdk.getInstance() == null) {
            Logger.error("ImModule", "error im module null");
        } else if (ImSdk.getInstance().getRequestSender() == null) {
            Logger.error("ImModule", "error im channel null");
        } else {
            int ruid = UidConverter.convertUid(uid);
            PacketTypes.SingleIntIPacket psp = new PacketTypes.SingleIntIPacket(ruid);
            ImSdk.getInstance().getRequestSender().sendPacket(psp);
            err = 0;
        }
        return err;
    }

    @Override
    public int getBaseUserInfo(Collection<Long> uids, Map<Long, String> args) {
        // Estimated payload: 4 per uid, then 4 per args entry plus the length of its non-null
        // value. For example, 100 uids with args {a: "hello", b: null} give 400 + 4 + 5 + 4 = 413,
        // which is below the limit.
        int size = 0;
        if (uids != null) {
            //ids 最大 100
            size += uids.size() * 4;
        }
        int err;
        // More than 100 uids is refused before args are read; a null uids is treated as an empty
        // list.
        if (uids != null && uids.size() > 100) {
            Logger.errorf("ImModule", "getBaseUserInfo too many uids(%d)", uids.size());
            err = -1;
        } else {
            // The TreeMap orders entries by converted key; two long keys that convert to the same
            // int keep only the value seen last.
            Map<Integer, String> targetArgs = new TreeMap<Integer, String>();
            if (args != null) {
                for (Map.Entry<Long, String> entry : args.entrySet()) {
                    size += 4;
                    if (entry.getValue() != null) {
                        size += entry.getValue().length();
                    }
                    int key = UidConverter.convertUid(entry.getKey());
                    targetArgs.put(key, entry.getValue());
                }
            }
            // The limit applies to the combined estimate, so many args can fail even when there
            // are few uids.
            if (size >= 8172) {
                Logger.error("ImModule", "error args overload");
                err = -1;
            } else {
                ArrayList<Integer> targetUids = new ArrayList<Integer>();
                if (uids != null) {
                    for (Long uid : uids) {
                        targetUids.add(UidConverter.convertUid(uid));
                    }
                }
                PacketTypes.IdAndMapPacket packet = new PacketTypes.IdAndMapPacket(targetUids, targetArgs);
                ImSdk.getInstance().getRequestSender().sendPacket(packet);
                err = 0;
            }
        }
        return err;
    }

    @Override
    public int updateUserInfo(UserInfo info) {
        return 0;
    }

    @Override
    public int removeUsers(Collection<Long> uids) {
        return 0;
    }

    @Override
    public int reportDetailedRecord(String logStr, String tag, String level, String statOption, float vl1, float vl2) {
        PacketTypes.DetailedRecordPacket packet = new PacketTypes.DetailedRecordPacket(logStr, tag, level, statOption, vl1, vl2);
        ImSdk.getInstance().getRequestSender().sendPacket(packet);
        return 0;
    }

    @Override
    public int reportTriple(int logType, int appId, int reSvn) {
        PacketTypes.TripleIntPacket packet = new PacketTypes.TripleIntPacket(logType, appId, reSvn);
        ImSdk.getInstance().getRequestSender().sendPacket(packet);
        return 0;
    }


}
