/*
 * Process-wide singleton that caches the friend list by folder name and turns buddy calls into
 * outgoing protocol packets. Construction registers the instance as an event handler, so its
 * on-methods receive friend-list and user-info events. onGetFriendList fills the cache and
 * requests profiles in batches. The two user-info callbacks copy fields back into the cached
 * UserInfo objects and post change messages through SerialTaskRunner. release unregisters, empties
 * the cache and drops the instance, so the next getInstance builds a new one.
 */
package com.yy.im.buddy.impl;

import android.os.Message;
import android.util.Pair;

import com.duowan.mobile.utils.Logger;
import com.im.module.UidConverter;
import com.im.outlet.ImSdk;
import com.im.outlet.imchat.ImChatOutlet;
import com.im.outlet.user.ImRequestSender;
import com.im.channel.PacketTypes;
import com.yy.im.IMServiceImpl;
import com.yy.im.SerialTaskRunner;
import com.yy.im.YYIMHandler;
import com.yy.im.buddy.BuddyEvents;
import com.yy.im.buddy.ImBaseModule;
import com.yy.im.chat.PrivateChatManager;
import com.yy.im.chat.a.MsgIndexStore;
import com.yy.im.user.UserEvents;
import com.yy.im.user.UserInfo;
import com.yy.im.user.impl.UserImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaseStorageModule implements ImBaseModule {
    private static final String TAG = "BuddyImpl";
    /**
     * Folder names in the order onGetFriendList added them; getFolderNames returns this same list
     * object, so callers see later additions.
     */
    private List<String> folderNames = new ArrayList();
    /**
     * Friends keyed by folder name. The TreeMap iterates in name order, which decides which folder
     * getUserInfo and the update callbacks visit first.
     */
    private Map<String, List<UserInfo>> folderUsers = new TreeMap();
    private static BaseStorageModule instance = null;

    /**
     * Registering in the constructor means the singleton starts receiving events as soon as
     * getInstance first creates it.
     */
    private BaseStorageModule() {
        registerHandler(this);
    }

    /**
     * The class lock makes the null check and creation one step, so concurrent first callers share
     * one instance and only one handler is registered.
     */
    public static BaseStorageModule getInstance() {
        synchronized (BaseStorageModule.class) {
            if (instance == null) {
                instance = new BaseStorageModule();
            }
            return instance;
        }
    }

    /**
     * Unregisters first so no event refills the cache while it is cleared. Setting instance to
     * null lets a later getInstance register a fresh module.
     */
    public void release() {
        unregisterHandler(this);
        this.folderNames.clear();
        this.folderUsers.clear();
        instance = null;
    }

    @Override
    public List<String> getFolderNames() {
        // The lock is held only for the return. Callers receive the live list, not a snapshot.
        synchronized (this.folderNames) {
            return this.folderNames;
        }
    }

    @Override
    public Map<String, List<UserInfo>> getFolderUsers() {
        synchronized (this.folderUsers) {
            return this.folderUsers;
        }
    }

    @Override
    public UserInfo getUserInfo(long uid) {
        synchronized (this.folderUsers) {
            for (Map.Entry entry : this.folderUsers.entrySet()) {
                for (UserInfo ui : (List<UserInfo>) entry.getValue()) {
                    if (ui.mUid == uid) {
                        return ui;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Caches each named folder, then requests user profiles for all cached friends, then asks for
     * pending notices, then schedules the read-index sync.
     */
    public void onGetFriendList(BuddyEvents.GetFriendListEvent event) {
        ArrayList uids = new ArrayList();
        for (Map.Entry entry : event.folderUsers.entrySet()) {
            String folder = event.folderNames.get(entry.getKey());
            // Folders whose id has no name are left out of both the cache and the profile
            // requests.
            if (folder == null) {
                continue;
            }
            this.folderNames.add(folder);
            ((Map) this.folderUsers).put(folder, entry.getValue());
            for (UserInfo user : (ArrayList<UserInfo>) entry.getValue()) {
                uids.add(Long.valueOf(user.mUid));
                // Profiles are requested 100 uids at a time. For example, 250 friends give
                // requests of 100 and 100 here and a final 50 after the loop.
                if (uids.size() == 100) {
                    UserImpl.getInstance().requestUserInfoBatch(uids, new TreeMap());
                    uids.clear();
                }
            }
        }
        // Sends the final partial batch; an empty friend list sends no profile request at all.
        if (uids.size() > 0) {
            UserImpl.getInstance().requestUserInfoBatch(uids, new TreeMap());
        }
        ImRequestSender.sendGetPendingNotices();

        // Runs on the serial runner. It reads the current user's message index and read-index
        // list, then sends the first element of each stored pair with the local and server
        // sequence ids.
        SerialTaskRunner.getInstance().post(new Runnable() {
            @Override
            public void run() {
                UserInfo userInfo = IMServiceImpl.getInstance().getUserInfo();
                PrivateChatManager.MsgKeyInfo keyInfo = MsgIndexStore.getInstance().getMsgIndex(userInfo.mUid);
                ArrayList readIndexList = MsgIndexStore.getInstance().getReadIndexList(userInfo.mUid);
                int size = readIndexList.size();
                Collection pairList = new ArrayList();
                for (int j = 0; j < size; j++)
                    pairList.add(((Pair) readIndexList.get(j)).first);
                ImChatOutlet.sendReadIndex(userInfo.mUid, keyInfo.localSeqId, keyInfo.seqId, pairList);
            }
        });
    }

    /**
     * For each cached friend with an entry in the batch result, copies the basic profile fields. A
     * uid cached in several folders is updated in each folder.
     */
    public void onGetUserInfoBatch(UserEvents.GetUserSimpleInfoBatchEvent event) {
        Logger.info("BuddyImpl", "onGetUserInfoBatch is :%s", new Object[]{event.toString()});
        for (Map.Entry entry : this.folderUsers.entrySet()) {
            for (UserInfo user : (List<UserInfo>) entry.getValue()) {
                // The result map is looked up with the cached user's uid; friends missing from
                // this batch are left unchanged.
                UserInfo item = (UserInfo) event.mUserInfos.get(user.mUid);
                if (item != null) {
                    user.mUid = item.mUid;
                    user.mProfileName = item.mProfileName;
                    user.mSex = item.mSex;
                    user.mSign = item.mSign;
                    user.mStageName = item.mStageName;
                    user.mJiFen = item.mJiFen;
                    // One task per updated user: the user module is told the uid changed, then
                    // message 60006 carrying the UserInfo goes to the IM service handler.
                    SerialTaskRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            UserImpl.getInstance().notifyUserChanged(user.mUid);

                            YYIMHandler handler = IMServiceImpl.getInstance().getHandler();
                            Message msg = handler.obtainMessage();
                            msg.what = 60006;
                            msg.obj = new Object[]{user};
                            handler.sendMessage(msg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Copies the full detail profile into the cached friend whose uid matches, then posts message
     * 60005 with that UserInfo through the serial runner.
     */
    public void onGetUserDetailInfo(UserEvents.GetUserDetailInfoEvent event) {
        Logger.info("BuddyImpl", "onGetUserDetailInfo is :%s", new Object[]{event.toString()});
        for (Map.Entry entry : this.folderUsers.entrySet()) {
            for (UserInfo user : (List<UserInfo>) entry.getValue()) {
                if (user.mUid == event.mUserInfo.mUid) {
                    user.mUid = event.mUserInfo.mUid;
                    user.mImid = event.mUserInfo.mImid;
                    user.mPhotoIndex = event.mUserInfo.mPhotoIndex;
                    user.mProfileName = event.mUserInfo.mProfileName;
                    user.mSex = event.mUserInfo.mSex;
                    user.mStatus = event.mUserInfo.mStatus;

                    user.mHeadPhotoUrl_Basic = event.mUserInfo.mHeadPhotoUrl_Basic;
                    user.mHeadPhotoUrl_100_100 = event.mUserInfo.mHeadPhotoUrl_100_100;
                    user.mHeadPhotoUrl_144_144 = event.mUserInfo.mHeadPhotoUrl_144_144;
                    user.mHeadPhotoUrl_640_640 = event.mUserInfo.mHeadPhotoUrl_640_640;

                    user.mSign = event.mUserInfo.mSign;
                    user.mBirthDay = event.mUserInfo.mBirthDay;

                    user.mCity = event.mUserInfo.mCity;
                    user.mIntro = event.mUserInfo.mIntro;
                    user.mJiFen = event.mUserInfo.mJiFen;
                    user.mStageName = event.mUserInfo.mStageName;

                    user.mArea = event.mUserInfo.mArea;
                    user.mProvince = event.mUserInfo.mProvince;
                    user.mResume = event.mUserInfo.mResume;
                    user.mVersion = event.mUserInfo.mVersion;
                    SerialTaskRunner.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            YYIMHandler handler = IMServiceImpl.getInstance().getHandler();
                            Message msg = handler.obtainMessage();
                            msg.what = 60005;
                            msg.obj = new Object[]{user};
                            handler.sendMessage(msg);
                        }
                    });
                    // Leaves only the current folder's list; later folders are still scanned, so
                    // the same uid in another folder is also updated.
                    break;
                }
            }
        }
    }

    /**
     * Each send method builds one packet and passes it to the SDK request sender. The returned 0
     * is fixed and does not reflect the send result.
     */
    @Override
    public int sendReservedType27() {
        PacketTypes.ReservedType27Packet packet = new PacketTypes.ReservedType27Packet();
        ImSdk.getInstance().getRequestSender().send(packet);
        return 0;
    }

    @Override
    public int sendTripleIntB(int value0, int value1, int value2) {
        PacketTypes.TripleIntBPacket packet = new PacketTypes.TripleIntBPacket(value0, value1, value2);
        ImSdk.getInstance().getRequestSender().send(packet);
        return 0;
    }

    @Override
    public int sendReservedType34() {
        PacketTypes.ReservedType34Packet req = new PacketTypes.ReservedType34Packet();
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    @Override
    public int sendReservedType35() {
        PacketTypes.ReservedType35Packet req = new PacketTypes.ReservedType35Packet();
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    @Override
    public int sendReservedType36() {
        PacketTypes.ReservedType36Packet req = new PacketTypes.ReservedType36Packet();
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    @Override
    public int sendSetRemark(long uid, String remark, String retain, byte flag) {
        // The long uid is narrowed to the int id the packets carry, by way of UidConverter.
        int imid = UidConverter.toImid(uid);
        // Second and fifth packet fields are fixed at 0 and an empty string; only the remark,
        // retain text and flag vary.
        PacketTypes.SixFieldPacket req = new PacketTypes.SixFieldPacket(imid, 0, remark, retain, "", flag);
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    @Override
    public int sendMixedField(long uid, String target) {
        int imid = UidConverter.toImid(uid);
        PacketTypes.MixedFieldPacket req = new PacketTypes.MixedFieldPacket(imid, 0, target, "", "");
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    @Override
    public int sendIntIntFlag(long uid) {
        int imid = UidConverter.toImid(uid);
        // Besides the converted id, the packet is sent with fixed values 1 and true.
        PacketTypes.IntIntFlagPacket req = new PacketTypes.IntIntFlagPacket(imid, 1, true);
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    @Override
    public int sendSingleIntC(long uid) {
        int imid = UidConverter.toImid(uid);
        PacketTypes.SingleIntCPacket req = new PacketTypes.SingleIntCPacket(imid);
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    /**
     * Converts every uid to its int id while keeping the order; an empty collection still sends a
     * packet with an empty list.
     */
    @Override
    public int sendScopedIdList(int scope, Collection<Long> uids) {
        ArrayList<Integer> list = new ArrayList();
        for (Long uid : uids) {
            int imid = UidConverter.toImid(uid);
            list.add(Integer.valueOf(imid));
        }
        PacketTypes.ScopedIdListPacket req = new PacketTypes.ScopedIdListPacket(scope, list);
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    @Override
    public int sendIntString(long uid, String target) {
        int imid = UidConverter.toImid(uid);
        PacketTypes.IntStringPacket req = new PacketTypes.IntStringPacket(imid, target);
        ImSdk.getInstance().getRequestSender().send(req);
        return 0;
    }

    /**
     * Delegates to IMServiceImpl.postStart and returns its result unchanged; unregisterHandler
     * mirrors this with postStop.
     */
    @Override
    public int registerHandler(Object handler) {
        return IMServiceImpl.getInstance().postStart(handler);
    }

    @Override
    public int unregisterHandler(Object handler) {
        return IMServiceImpl.getInstance().postStop(handler);
    }
}
