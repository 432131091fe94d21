/*
 * Fetches and receives per-user link states from the IM service and forwards them to
 * IDirectSeedingRoomStatusClient listeners as onImGetUserLinkStateRes, with a map keyed by uid.
 * Replies and pushes arrive through two handler methods registered with ImModuleManager and
 * through service data decoded in onReceiveSvcData. Each path converts the protocol entries with
 * convertUserLinkStates before notifying. Two self-reposting runnables keep this going. One is a
 * subscription renewal, started by startSubscribe or IM login and stopped by stopSubscribe. The
 * other is a poll that re-requests the states of pending non-friend users.
 */
package com.yy.mobile.plugin.im.core.foundation;

import android.os.Looper;

import com.im.outlet.ChannelCodec;
import com.im.outlet.ImModuleManager;
import com.im.outlet.imchat.ImChatOutlet;
import com.im.outlet.user.ImRequestSender;
import com.im.protobase.ProtoMessage;
import com.im.protocol.ProtocolMessages;
import com.yy.mobile.YYHandler;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.IImLoginClient;
import com.yy.mobile.sdkwrapper.yylive.utils.SvcDataUtils;
import com.yy.mobile.util.asynctask.DelayedTaskRunner;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.foundation.DirectSeedingRoomStatusInfo;
import com.garvato.core.foundation.IDirectSeedingRoomStatusClient;
import com.garvato.core.foundation.IDirectSeedingRoomStatusCore;
import com.garvato.core.im.IImCore;
import com.garvato.core.im.TaskIDUtil;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DirectSeedingRoomStatusCore extends AbstractBaseCore implements
        IDirectSeedingRoomStatusCore {

    private static final String TAG = "DirectSeedingRoomStatusImpl";
    /**
     * Delay before the first subscription request and between renewals; subRunnable reposts itself
     * with it.
     */
    private static final int SUB_RETRY_DELAY = 250000;
	/**
	 * Interval of pollRunnable, which also delays the first poll after addPendingUsers.
	 */
	private static final int POLL_DELAY = 60000;
    /**
     * Non-friend uids whose state is requested again on every poll; addPendingUsers keeps them
     * free of duplicates.
     */
    private List<Long> pendingUids = new ArrayList<Long>();
    /**
     * True while a subscription chain is scheduled, so startSubscribe does not post a second
     * subRunnable.
     */
    private boolean subscribed = false;

    public DirectSeedingRoomStatusCore() {
        // The handler field is already set here because Java runs field initializers before the
        // constructor body, so ImModuleManager receives a non-null handler.
        ICoreManagerBase.addClient(this);
        ImModuleManager.addHandler(this.handler);
    }

    private YYHandler handler = new YYHandler(Looper.getMainLooper()) {
        @MessageHandler(message = 42054)
        public void onImGetUserLinkStateRes(final int taskId, final Map<Long, ProtocolMessages.SyncRequest> userLinkStates, final String context) {
            Logger.info(TAG," onImGetUserLinkStateRes userLinkState size="+userLinkStates);
            // A non-empty reply is converted on DelayedTaskRunner and reported with its taskId; a
            // null or empty reply is answered at once with an empty HashMap, so listeners still
            // get a result for that taskId.
            if(userLinkStates!= null && userLinkStates.size() > 0){
                DelayedTaskRunner.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<Long, DirectSeedingRoomStatusInfo> linkStates = convertUserLinkStates(userLinkStates);
                        ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IDirectSeedingRoomStatusClient.class
                                , "onImGetUserLinkStateRes", new Object[]{0, taskId, linkStates, context});
                    }
                }, 0);
            }else{
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IDirectSeedingRoomStatusClient.class
                        , "onImGetUserLinkStateRes", new Object[]{0, taskId, new HashMap<Long, DirectSeedingRoomStatusInfo>(), context});
            }
        }

        @MessageHandler(message = 42055)
        public void onImUserLinkStateNotify(final Map<Long, ProtocolMessages.SyncRequest> userLinkStates, final String context) {
            Logger.info(TAG," onImUserLinkStateNotify userLinkState size="+userLinkStates);
            // Unsolicited pushes are reported under the same callback name with taskId 0; null or
            // empty pushes are dropped.
            if(userLinkStates!= null && userLinkStates.size() > 0) {
                DelayedTaskRunner.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Map<Long, DirectSeedingRoomStatusInfo> linkStates = convertUserLinkStates(userLinkStates);
                        ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IDirectSeedingRoomStatusClient.class
                                , "onImGetUserLinkStateRes", new Object[]{0, 0, linkStates, context});
                    }
                }, 0);
            }
}
    };

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Requests states for all pending uids, then reposts itself, so polling repeats every
            // POLL_DELAY until removePendingUsers removes it.
            if (pendingUids != null && pendingUids.size() > 0) {
                requestUserLinkState(pendingUids);
            }
            DelayedTaskRunner.getInstance().postDelayed(this, POLL_DELAY);
        }
    };

    private Runnable subRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.info(TAG, " mSubRunnable ");
            // Logged-in users renew through ImChatOutlet; otherwise a task-id request is sent over
            // the IM service channel.
            if(LoginUtil.isLogined()){
                ImChatOutlet.subscribeUserLinkState();
            }else{
                /** 订阅在线状态*/
                SvcDataUtils.sendSvcData(
                        ChannelCodec.encode(new ChannelCodec.TaskIdRequest(
                                TaskIDUtil.getInstance().nextTaskId()))
                        , LinkUriProvider.SVC_TYPE_IM, 0);
            }
            // Reposting makes the renewal repeat every SUB_RETRY_DELAY until stopSubscribe removes
            // the runnable.
            DelayedTaskRunner.getInstance().postDelayed(subRunnable, SUB_RETRY_DELAY);
        }
    };

    @Override
    public void requestUserLinkState(List<Long> uIds) {
        if (uIds != null && uIds.size() > 0) {
            // A screen that shows link states wants their pushes too; a closed chat stopped them.
            startSubscribe();
            // A task id is taken even when no branch below sends anything; replies carry it back
            // to onImGetUserLinkStateRes.
            int taskId = (int) TaskIDUtil.getInstance().nextTaskId();
            Logger.info(TAG, " getUserLinkmanState uIds.size=" + uIds.size() + " taskId=" + taskId);
            // Branch order picks the channel. An IM login sends a sorted member request. A plain
            // login sends a SubscribeRequest with its user id, and an anonymous login uses the
            // anonymous uid. With no login, nothing is sent. For example, a user logged in but not
            // into IM, asking for [5, 9], sends SubscribeRequest(userId, taskId, [5, 9]).
            if (ICoreManagerBase.getCore(IImCore.class) != null && ICoreManagerBase.getCore(IImCore.class).isImLogined()) {
                Logger.info(TAG," getUserLinkmanState isImLogined");
                ImRequestSender.sendSetMembersSorted(taskId, uIds);
            } else if (LoginUtil.isLogined()) {
                long userId = LoginUtil.getUserId();
                Logger.info(TAG," getUserLinkmanState isLogined userId = "+userId);
                SvcDataUtils.sendSvcData(
                        ChannelCodec.encode(new ChannelCodec.SubscribeRequest(
                                userId, taskId, uIds)),
                        LinkUriProvider.SVC_TYPE_IM, 0);
            } else if (LoginUtil.isAnonymousLogined()) {
                long anonymousUid = ICoreManagerBase.getAuthCore().getAnonymousUid();
                Logger.info(TAG," getUserLinkmanState isAnoymousLogined anoymousUid = "+anonymousUid);
                SvcDataUtils.sendSvcData(
                        ChannelCodec.encode(new ChannelCodec.SubscribeRequest(
                                anonymousUid, taskId, uIds)),
                        LinkUriProvider.SVC_TYPE_IM, 0);
            }
        }
    }

    /** Link-state pushes are asked for once IM is signed in. */
    @CoreEvent(coreClientClass = IImLoginClient.class)
    public void onImLoginSucceed(long uid) {
        startSubscribe();
    }

    public void startSubscribe() {
        // Only the first call after construction or after stopSubscribe schedules subRunnable, and
        // its first request goes out after SUB_RETRY_DELAY rather than immediately.
        if (!subscribed) {
			subscribed = true;
       
        DelayedTaskRunner.getInstance().postDelayed(subRunnable, SUB_RETRY_DELAY);
		}
    }

    @Override
    public void stopSubscribe() {
        // Removes the pending renewal and clears the flag, so a later startSubscribe or IM login
        // starts a new chain.
        DelayedTaskRunner.getInstance().remove(subRunnable);
        subscribed = false;
    }

    @Override
    public void addPendingUsers(List<Long> uids) {
        if (uids != null && uids.size() > 0) {
            for (int i = 0; i < uids.size(); i++) {
                Long uid = uids.get(i);
                // Friends are skipped and repeats are ignored; for example, adding [1, 3, 3] when
                // 1 is a friend leaves 3 pending once.
                if (!CoreFactory.getCore(IImCore.class).isFriend(uid)) {
                    if (!pendingUids.contains(uid)) {
                        pendingUids.add(uid);
                    }
                }
            }

            // Each call that leaves the list non-empty posts pollRunnable again with POLL_DELAY.
            if (pendingUids.size() > 0)
                schedulePoll();
        }
    }

    public void removePendingUsers(List<Long> uids) {
        if (uids != null && uids.size() > 0) {
            for (int i = 0; i < uids.size(); i++) {
                Long uid = uids.get(i);
                // uid is a Long, so List.remove(Object) removes by value rather than by index;
                // uids that are not in the list are ignored.
                pendingUids.remove(uid);
            }

			// Once no uid is pending, the scheduled poll is cancelled; it restarts only when
			// addPendingUsers adds one.
			if (pendingUids.size() == 0) {
				DelayedTaskRunner.getInstance().remove(pollRunnable);
			}
        }
    }

	private void schedulePoll() {
		DelayedTaskRunner.getInstance().postDelayed(pollRunnable,
				POLL_DELAY);
	}

	@CoreEvent(coreClientClass = IEntClient.class)
    public void onReceiveSvcData(int svcId, byte[] data) {
        // Only IM service data is decoded; data from other services and messages that are not a
        // ChannelInfoPush are ignored.
        if (svcId == LinkUriProvider.SVC_TYPE_IM) {
            final ProtoMessage message = ChannelCodec.decode(data);
            if (message != null
                    && message instanceof ChannelCodec.ChannelInfoPush) {
                DelayedTaskRunner.getInstance().postDelayed(new Runnable() {

                    public void run() {
                        final ChannelCodec.ChannelInfoPush push = (ChannelCodec.ChannelInfoPush) message;
                        // A push without channels notifies nothing; otherwise the push's own uid,
                        // taskId and context are passed along with the converted map.
                        if (push.channels != null && push.channels.size() > 0) {
                            final Map<Long, DirectSeedingRoomStatusInfo> userLinkStates = convertUserLinkStates(push.channels);
                            ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IDirectSeedingRoomStatusClient.class
                                    , "onImGetUserLinkStateRes", new Object[]{push.uid, push.taskId, userLinkStates, push.context});
                        }
                    }
                }, 0);
            }
        }
    }

    /**
     * Copies each protocol entry field by field into a new DirectSeedingRoomStatusInfo under its
     * key, and the TreeMap orders uids ascending. Every caller checks that the map is non-null
     * before passing it in.
     */
    private Map<Long, DirectSeedingRoomStatusInfo> convertUserLinkStates(Map<Long, ProtocolMessages.SyncRequest> userLinkStates) {
        final Map<Long, DirectSeedingRoomStatusInfo> userLinkManStates = new TreeMap<Long, DirectSeedingRoomStatusInfo>();
        for (Map.Entry<Long, ProtocolMessages.SyncRequest> entry : userLinkStates.entrySet()) {
            Long uid = entry.getKey();
            ProtocolMessages.SyncRequest state = entry.getValue();
            DirectSeedingRoomStatusInfo onlineState = new DirectSeedingRoomStatusInfo();
            onlineState.mUid = state.sequenceId;
            onlineState.mType = state.flags;
            onlineState.mMapExtend = state.entries;
            onlineState.mTitle = state.extraInfo;
            onlineState.mTopCid = state.clientSeq;
            onlineState.mSubCid = state.serverSeq;
            onlineState.mTimeStamp = state.createTime;
            userLinkManStates.put(uid, onlineState);
        }
        return userLinkManStates;
    }
}
