/*
 * Manages the user's IM blacklist: it requests the list page by page, adds one uid, removes a
 * batch, and checks one uid or many. Each request goes through a reactive call on the IM SDK
 * wrapper. When a request changes blacklist state, success first pushes the result into
 * FriendStore, and then IImBlackListClient listeners are told with a success code and the task id;
 * failures are only logged. Separately, a main-looper handler registered with ImModuleManager in
 * the constructor receives SDK message callbacks and passes some of them to the same client
 * methods. Task ids come from the shared TaskIDUtil counter.
 */
package com.yy.mobile.plugin.im.core;

import android.os.Looper;

import com.im.outlet.ImModuleManager;
import com.yy.mobile.YYHandler;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.core.action.AddBlackListEvent;
import com.yy.mobile.plugin.im.core.action.AddUserToBlacklistAction;
import com.yy.mobile.plugin.im.core.action.DelBlackListEvent;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.sdkwrapper.ImSdkWrapper;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.blackList.IImBlackListClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.im.TaskIDUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * im黑名单组件实现
 */
public class ImBlackListCoreImpl extends AbstractBaseCore implements IImBlackListCore {
    private static final String TAG = "ImBlackListCoreImpl";

    /**
     * Value handed to clients on the success paths here; some paths pass the equal literal 200
     * instead, and the handler's batch check compares against it.
     */
    private static final int SUCCESS_CODE = 200;    //成功
    private long currentUid;
    /**
     * 消息处理器
     */
    private YYHandler handler = new YYHandler(Looper.getMainLooper()) {
        /**
         * IM获取批量黑名单回调
         *
         * @param code 返回码
         * @param taskId 任务ID
         * @param blacklist 黑名单uid列表
         */
        @MessageHandler(message = 42047)
        public void onImGetBlackListBatchRes(int code, int taskId, ArrayList<Long> blacklist) {
            // Passes the SDK's batch blacklist reply on unchanged, but clients receive the
            // arguments as list, task id, code, which is not the order of this callback's own
            // parameters.
            notifyClients(IImBlackListClient.class, "onImGetBlackListBatchRes", blacklist, taskId, code);
        }

        /**
         * IM删除批量黑名单回调
         *
         * @param code     返回码
         * @param taskId   任务ID
         */
        @MessageHandler(message = 42048)
        public void onImDelBlackListBatchRes(int code, int taskId) {
            // Only logs. Clients learn of a batch removal from the success path in
            // removeFromBlackList, which notifies the same client method name with the removed
            // uids.
            Logger.info(TAG, " onImDelBlackListBatchRes taskId=" + taskId + "," +
                "code=" + code);
        }

        /**
         * 黑名单检测服务端回调
         */
        @MessageHandler(message = 42050)
        public void onIsInBlackListRes(int code, int taskId, long uid, boolean in) {
            Logger.info(TAG, "onIsInBlackListRes taskId: %d, code: %d, bid: %d, isBlack: %b", taskId, code, uid, in);
            notifyClients(IImBlackListClient.class, "onIsInBlackListRes", code, taskId, uid, in);
        }

        /**
         * 检测黑名单批量回复服务端回调
         */
        @MessageHandler(message = 42058)
        public void onIsInBlackListBatchRes(int code, int taskId, Collection<Long> blacklist) {
            // Replies with any other code are dropped, so listeners get no callback for a failed
            // batch check from this path.
            if (code == SUCCESS_CODE) {//成功
                notifyClients(IImBlackListClient.class, "onIsInBlackListBatchRes", code, taskId, blacklist);
            }

        }
    };


    /**
     * 构造方法
     */
    public ImBlackListCoreImpl() {
        super();
        // Registering this core as a client is what lets the @CoreEvent method onImLoginDbReady
        // receive IImDbReadyClient events.
        ICoreManagerBase.addClient(this);
        // Adds the handler so that SDK messages with the annotated ids reach the methods above on
        // the main looper.
        ImModuleManager.addHandler(handler);
    }

    @CoreEvent(coreClientClass = IImDbReadyClient.class)
    public void onImLoginDbReady(String dbName) {
        // Brings currentUid in line with the logged-in uid each time an IM database reports ready;
        // if the uid has not changed, the field is left as is.
        if (currentUid != LoginUtil.getUid()) {
            currentUid = LoginUtil.getUid();
        }
    }

    /**
     * Short form that passes 0 as the second argument; seed still decides the size, as described
     * below.
     */
    public void requestBlackList(int seed) {
        requestBlackListPage(seed, 0);
    }

    @Override
    public void requestBlackListPage(int seed, int maxSize) {
        Logger.info(TAG, " requestBlackList taskid=" + seed);
        // 超出范围时按20条请求
        final int finalMaxSize;
        // seed is used as the page size: values outside 0..20 become 20 and others are kept. For
        // example, seed 50 gives 20, seed 5 gives 5 and seed -1 gives 20.
        if (seed < 0 || seed > 20) {
            finalMaxSize = 20;
        } else {
            finalMaxSize = seed;
        }
        // The task id sent to the SDK and echoed to clients is a fresh one from getTaskId, not
        // seed.
        final int finalSeed = getTaskId();

        // maxSize is passed as the SDK call's third argument. There is no observeOn here, so both
        // consumers run on whatever thread the SDK observable emits on.
        ImSdkWrapper.ImSdkWrapperHolder.getImSdkWrapperImpl().queryBlacklist(finalSeed, finalMaxSize, maxSize)
                .subscribe(new Consumer<List<Long>>() {

                    @Override
                    public void accept(@NonNull List<Long> longs) {
                        // Adds the received uids to FriendStore state, then reports them through
                        // the same client method the batch check uses, with code 200 and this
                        // request's task id.
                        FriendStore.INSTANCE.dispatch(new AddBlackListEvent(longs));
                        /*获取成功消息*/
                        notifyClients(IImBlackListClient.class, "onIsInBlackListBatchRes", 200, finalSeed, longs);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // Failure is only logged; clients get no callback, so nothing arrives for
                        // this task id.
                        Logger.warn(TAG, "requestBlackList ", throwable);
                    }
                });
    }

    /**
     * Narrows the shared TaskIDUtil counter to int. Each request below that creates its own id
     * takes it from here and hands it to clients with the result.
     */
    public int getTaskId() {
        return (int) TaskIDUtil.getInstance().nextTaskId();
    }

    @Override
    public void addToBlackList(long bid) {

        Logger.info(TAG, " addToBlackList uid: %d", bid);
        // Results are observed on the main thread, so the FriendStore dispatch and the client
        // callback both run there.
        ImSdkWrapper.ImSdkWrapperHolder.getImSdkWrapperImpl().
                addToBlackList(bid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {

                    @Override
                    public void accept(@NonNull Long longs) {

                        FriendStore.INSTANCE.dispatch(new AddUserToBlacklistAction(longs));
                        // Clients receive the uid emitted by the SDK together with SUCCESS_CODE;
                        // the failure branch below sends nothing to clients.
                        notifyClients(IImBlackListClient.class, "onMoveBuddyToBackListNotify", longs, SUCCESS_CODE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.warn(TAG, "addToBlackList failed, uid: %d", bid, throwable);
                    }
                });
    }

    /**
     * 移除黑名单
     *
     * @param buddyUid 要移除的黑名单的uid,可以为批量.
     * @param taskid   任务ID
     */
    @Override
    public void removeFromBlackList(List<Long> buddyUid, int taskid) {
        Logger.info(TAG, " onImDelBlackListBatchReq buddyUid=" + buddyUid + "taskId= " + taskid);
        // The caller's taskid goes to the SDK and is echoed in the client notification, whereas
        // the other requests draw a fresh id.
        ImSdkWrapper.ImSdkWrapperHolder.getImSdkWrapperImpl()
                .removeFromBlacklist(taskid, buddyUid)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Long>>() {

                    @Override
                    public void accept(@NonNull List<Long> longs) {
                        // Removes from FriendStore state the uids the SDK reports back, and those
                        // same uids are then handed to clients.
                        FriendStore.INSTANCE.dispatch(new DelBlackListEvent(longs));
                        notifyClients(IImBlackListClient.class, "onImDelBlackListBatchRes", longs, taskid, SUCCESS_CODE);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.warn(TAG, "removeOutBlackList onError " + throwable);
                    }
                });


    }

    /**
     * 获取黑名单列表
     */
    public List<Long> getBlackList() {
        // Reads the blacklist from the current FriendStore snapshot through getVipUids, without
        // any network request.
        ChannelMemberState memberState = FriendStore.INSTANCE.getState();

        return memberState.getVipUids();
    }

    @Override
    public void checkIsInBlackList(long uid) {
        // Uids of zero or below are ignored: no request is made and no callback is sent.
        if (uid > 0) {
            Logger.info(TAG, "check is in black list: %d", uid);
            // Kept final so the success consumer can send it to clients along with the uid and the
            // emitted membership flag.
            final int taskId = getTaskId();
            ImSdkWrapper.ImSdkWrapperHolder.getImSdkWrapperImpl().checkBlacklist(taskId, uid)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {

                        @Override
                        public void accept(@NonNull Boolean aBoolean) {
                            notifyClients(IImBlackListClient.class, "onIsInBlackListRes", SUCCESS_CODE, taskId, uid, aBoolean);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) {
                            Logger.warn(TAG, "checkBlacklist failed.", throwable);
                        }
                    });
        }
    }

    public void reset() {

    }

    @Override
    public void checkBlackListBatch(Collection<Long> blacklist) {
        final int taskId = getTaskId();
        // Uses the collection overload of checkBlacklist. As in requestBlackListPage there is no
        // observeOn, and the emitted collection goes to clients with code 200.
        ImSdkWrapper.ImSdkWrapperHolder.getImSdkWrapperImpl().checkBlacklist(taskId, blacklist)
                .subscribe(new Consumer<Collection<Long>>() {

                    @Override
                    public void accept(@NonNull Collection<Long> longs) {
                        notifyClients(IImBlackListClient.class, "onIsInBlackListBatchRes", 200, taskId, longs);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.warn(TAG, "checkBlacklist failed.", throwable);
                    }
                });
    }

}
