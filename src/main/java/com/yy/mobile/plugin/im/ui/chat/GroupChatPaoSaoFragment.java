/*
 * Shows a group chat with red packets and gather invites, adding to the base chat fragment a
 * presenter, click handling for red packets and gathers, and an adjustable height when opened from
 * a channel live page. onCreate reads the group's channel id and maximum packet count and builds
 * the listeners; onCreateView creates the presenter and reads the arguments; onViewCreated hands
 * the listeners to the adapter and subscribes to click and grab-result streams. Red packet and
 * gather taps pass through one serialized subject that keeps only the first tap in each 500 ms
 * window. Grab results and state queries decide between a details page, a grabber dialog or a
 * toast. Subscriptions live in one CompositeDisposable that is cleared in onDestroyView and
 * disposed in onDestroy.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yy.mobile.EventCenter;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.event.RedBagStateEvent;
import com.yy.mobile.plugin.im.core.event.GrabRedBagResultEventArgs;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoGatherInfo;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCache;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketInfo;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCore;
import com.yy.mobile.plugin.im.ui.ClearMessageDialogs;
import com.yy.mobile.plugin.im.ui.chatpaosao.RedPacketGrabberDialogFragment;
import com.yy.mobile.plugin.im.ui.chatpaosao.RedPacketSenderDialogFragment;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.utils.DensityUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.ScreenUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.paosao.PaoSaoApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Typed on ImGroupMsgInfo, so every message the adapter and presenter handle here is a group
 * message; GroupChatView is the view side that GroupChatPresenter drives.
 */
public class GroupChatPaoSaoFragment extends ChatPaoSaoFragment<ImGroupMsgInfo> implements GroupChatView {
    private static final String logTag = "GroupChatPaoSaoFragment";

    /**
     * Goes through newGroupMsgInfo, so a subclass that overrides that factory also changes the
     * template the base class uses.
     */
    @Override
    protected ImGroupMsgInfo createMessageTemplate() {
        return newGroupMsgInfo();
    }

    private GroupChatPresenter presenter;
    /**
     * Stays -1 unless the arguments carry MY_MSG_ITEM_ID; -1 means there is no mine-message entry
     * to delete when the chat is cleared.
     */
    private long myMsgItemId = -1;
    /**
     * Holds every subscription made by this fragment, including one per red packet state query, so
     * clearing or disposing it stops all of them at once.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Read from the group_info_group_id argument and passed to the red packet sender dialog; stays
     * 0 without arguments.
     */
    private long groupId;
    /**
     * Filled from t_max_num in the group info map in onCreate and again in
     * onCurrentUserPaoSaoGroupInfo; stays 0 if the map never has that key.
     */
    private int maxNum;
    /**
     * Filled from t_id only in onCreate and used by both the gather dialog and the red packet
     * sender dialog; stays 0 if the map lacked t_id at that moment.
     */
    private long channelId;
    public static final String redPacketTag = "tag_red_packet";
    public static final String redPacketGrabberTag = "tag_red_packet_garbber";
    public static final String openImGroupFromKey = "open_im_group_from";
    public static final String channelLiveValue = "channel_live";
    /**
     * Defaults to the empty string so equals calls on it never see null; only channelLiveValue
     * turns on the height adjustments.
     */
    private String fromSource = "";
    /**
     * toSerialized lets onNext be called from more than one thread without breaking the throttle
     * downstream, and the subject only delivers taps made after the subscription in onViewCreated.
     */
    private Subject<PendingClickAction> actionSubject = PublishSubject.<PendingClickAction>create().toSerialized();
    private View.OnClickListener retryClickListener;
    PaoSaoChatAdapter.OnRedPacketClickListener redPacketClickListener;
    PaoSaoChatAdapter.OnGatherClickListener gatherClickListener;
    /**
     * Set to true by adjustHeightToScreen and never set back, so after the first lock the touch
     * handler stops posting further height changes.
     */
    private boolean heightLocked; //防止主播频道红包条复位

    public static GroupChatPaoSaoFragment newInstance() {
        return new GroupChatPaoSaoFragment();
    }

    /**
     * Known argument keys are group_info_group_id, MY_MSG_ITEM_ID and openImGroupFromKey; all are
     * optional and fall back to 0, -1 and the empty string.
     */
    public static GroupChatPaoSaoFragment newInstance(Bundle bundle) {
        GroupChatPaoSaoFragment fragment = new GroupChatPaoSaoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The map is read right after the request, so it holds whatever the API has at this
        // moment; onCurrentUserPaoSaoGroupInfo rereads t_max_num later.
        CoreApiManager.getInstance().getApi(PaoSaoApi.class).requestGroupInfo();
        Map map = CoreApiManager.getInstance().getApi(PaoSaoApi.class).getGroupInfoMap();
        // An empty or null map leaves channelId and maxNum at their defaults of 0.
        if (!CollectionUtils.isEmpty(map)) {
            if (map.containsKey("t_id")) {
                channelId = (long) map.get("t_id");
            }
            if (map.containsKey("t_max_num")) {
                maxNum = (int) map.get("t_max_num");
            }
        }
        // Listeners must exist before onViewCreated copies them into the adapter, so they are
        // built here rather than with the view.
        initListeners();
    }

    /**
     * The callback's own arguments are ignored; it only refreshes maxNum from the shared map, and
     * channelId is not updated here.
     */
    @CoreEvent(clientClass = ICavalierClient.class)
    public void onCurrentUserPaoSaoGroupInfo(String groupname, int isAdmin, long t_id, long r_id, int isLeader,
                                             Map<String, Object> attrs) {

        Map map = CoreApiManager.getInstance().getApi(PaoSaoApi.class).getGroupInfoMap();
        if (!CollectionUtils.isEmpty(map)) {
            if (map.containsKey("t_max_num")) {
                maxNum = (int) map.get("t_max_num");
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View ret = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // The presenter is created with the view, so onResume and onPause, which call it, rely on
        // onCreateView having run first.
        presenter = new GroupChatPresenter(this, bundle);
        attachPresenter(presenter);
        if (bundle != null) {
            groupId = bundle.getLong("group_info_group_id", 0);
            myMsgItemId = bundle.getLong("MY_MSG_ITEM_ID", -1L);
        }
        // chatHost is optional.
        if (chatHost != null) {
            chatHost.initHost();
        }
        // This has to come before applyLayoutHeight below, because that method returns early
        // unless fromSource equals channelLiveValue.
        fromSource = bundle != null ? bundle.getString(openImGroupFromKey, "") : "";
        if (getActivity().getResources() != null) {
            // Height handling applies only in portrait; in landscape the change-height view keeps
            // its layout visibility and gets no touch listener.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                View changeHeightView = rootView.findViewById(R.id.change_height_layout);
                changeHeightView.setVisibility(View.VISIBLE);
                // Returning false leaves the touch unhandled so it still reaches other views; each
                // touch before the lock posts a height change 100 ms later, and extra posts are
                // harmless because applyLayoutHeight skips a height it already has.
                changeHeightView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!heightLocked) {
                            getHandler().postDelayed(
                                    new TaskExecutor.Task() {
                                        @Override
                                        public void run() {
                                            adjustHeightToScreen();
                                        }
                                    },
                                    100
                            );
                        }
                        return false;
                    }
                });
                // Starts the channel-live layout at half the screen, for example 960 px on a 1920
                // px screen; adjustHeightToScreen later replaces this with a taller fixed height.
                applyLayoutHeight(ret, ScreenUtils.getInstance().getScreenHeight() / 2);

            }
        }
        return ret;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter only reports clicks through these two listeners, which were built in
        // onCreate.
        messageAdapter.redPacketListener = redPacketClickListener;
        messageAdapter.gatherListener = gatherClickListener;
        // throttleFirst passes the first tap and drops others until 500 ms have gone by; taps at
        // 0, 200 and 600 ms run the actions of the first and third only.
        disposables.add(actionSubject
                .throttleFirst(500, TimeUnit.MILLISECONDS)
                .filter(new Predicate<PendingClickAction>() {
                    @Override
                    public boolean test(@NonNull PendingClickAction pendingClickAction) throws Exception {
                        return isValidAction(pendingClickAction);
                    }

                    /**
                     * 是否有效可执行的click事件
                     * @param pendingClickAction pendingClickAction
                     * @return boolean
                     */
                    public boolean isValidAction(@NonNull PendingClickAction pendingClickAction) {
                        // A PendingClickAction missing its view or its runnable is dropped here
                        // instead of failing in runAction.
                        return pendingClickAction != null && pendingClickAction.getView() != null
                                && pendingClickAction.getAction() != null;
                    }
                })
                .subscribe(new Consumer<PendingClickAction>() {
                    @Override
                    public void accept(@NonNull PendingClickAction action) throws Exception {
                        runAction(action);
                    }

                    /**
                     * 执行action
                     * @param pendingClickAction pendingClickAction
                     */
                    public void runAction(@NonNull PendingClickAction pendingClickAction) {
                        pendingClickAction.getAction().run();
                    }
                }));
        // observeOn moves grab results to the main thread, since they open activities, dialogs and
        // toasts.
        disposables.add(EventCenter.getInstance().observeEvent(GrabRedBagResultEventArgs.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<GrabRedBagResultEventArgs>() {
                               @Override
                               public void accept(@NonNull GrabRedBagResultEventArgs grabRedBagResultEventArgs) throws Exception {
                                   handleGrabResult(grabRedBagResultEventArgs);
                               }

                               /**
                                * 处理抢到红包结果
                                * @param resultEventArgs resultEventArgs
                                */
                               public void handleGrabResult(@NonNull GrabRedBagResultEventArgs resultEventArgs) {
                                   Logger.info(GroupChatPaoSaoFragment.logTag, "grab redbag result :" + resultEventArgs.toString());
                                   // Result 0 with money above 0 opens the details page for that
                                   // amount; result 0 with no money, and result 5, both open the
                                   // grabber dialog built by showRedPacketGrabber.
                                   if (resultEventArgs.getResult() == 0) {
                                       if (resultEventArgs.getMoney() > 0) {
                                           ImNavigationUtils.toRedPacketResultDetails(getActivity(), resultEventArgs.getRpId(), resultEventArgs.getMoney());
                                       } else {
                                           showRedPacketGrabber(resultEventArgs.getRpId(), resultEventArgs.getMoney());
                                       }
                                   } else if (resultEventArgs.getResult() == 1) {
                                       toast("请求数据失败");
                                   } else if (resultEventArgs.getResult() == 2) {
                                       toast("您已经抢过红包了");
                                   } else if (resultEventArgs.getResult() == 4) {
                                       showRedPacketGrabberAlt(resultEventArgs.getRpId(), resultEventArgs.getMoney());
                                   } else if (resultEventArgs.getResult() == 5) {
                                       showRedPacketGrabber(resultEventArgs.getRpId(), resultEventArgs.getMoney());
                                   } else if (resultEventArgs.getResult() == 3 && !CollectionUtils.isNullOrEmpty(resultEventArgs.getDesc())) {
                                       toast(resultEventArgs.getDesc());
                                   }
                               }
                           }, new Consumer<Throwable>() {
                               @Override
                               public void accept(@NonNull Throwable throwable) throws Exception {
                                   handleGrabError(throwable);
                               }

                               /**
                                * 处理抢到红包错误
                                * @param throwable throwable
                                */
                               public void handleGrabError(@NonNull Throwable throwable) {
                                   // Only logs; an error here ends this subscription, so later
                                   // grab results are not handled until the view is created again.
                                   Logger.error(this, throwable.getMessage(), throwable);
                               }
                           }
                ));


    }

    /**
      * 显示红包抢红
      *
      * @param redpacketId redpacketId
      * @param money money
      */
    private void showRedPacketGrabber(String redpacketId, long money) {
        // These defaults are what the dialog shows when the cache has no entry for the red packet
        // id.
        String avatorUrl = "";
        String nickname = "";
        String sendMessage = "恭喜发财，大吉大利";
        PaoSaoRedPacketCache paoSaoRedPacketCache = CoreFactory.getCore
                (PaoSaoRedPacketCore.class).getRedPacketCache(redpacketId);
        // A cache entry replaces all three values, including desc even when it is empty or null.
        if (paoSaoRedPacketCache != null) {
            avatorUrl = paoSaoRedPacketCache.avatorUrl;
            nickname = paoSaoRedPacketCache.nickname;
            sendMessage = paoSaoRedPacketCache.desc;
        }
        // The three grabber methods differ only in the last argument passed to the dialog: 3 here,
        // 2 in showRedPacketGrabberAlt and 1 in showRedPacketGrabberLast.
        RedPacketGrabberDialogFragment.newInstance(redpacketId, avatorUrl, nickname, sendMessage, money, 3)
                .show(getActivity().getSupportFragmentManager(), GroupChatPaoSaoFragment.redPacketGrabberTag);
    }

    /**
      * 显示红包抢红
      *
      * @param redpacketId redpacketId
      * @param money money
      */
    private void showRedPacketGrabberAlt(String redpacketId, long money) {
        String avatorUrl = "";
        String nickname = "";
        String sendMessage = "恭喜发财，大吉大利";
        PaoSaoRedPacketCache paoSaoRedPacketCache = CoreFactory.getCore
                (PaoSaoRedPacketCore.class).getRedPacketCache(redpacketId);
        if (paoSaoRedPacketCache != null) {
            avatorUrl = paoSaoRedPacketCache.avatorUrl;
            nickname = paoSaoRedPacketCache.nickname;
            sendMessage = paoSaoRedPacketCache.desc;
        }
        // Reached from grab result 4 and from a state query with rpStatus 2.
        RedPacketGrabberDialogFragment.newInstance(redpacketId, avatorUrl, nickname, sendMessage, money, 2)
                .show(getActivity().getSupportFragmentManager(), GroupChatPaoSaoFragment.redPacketGrabberTag);
    }

    /**
      * 显示红包抢红
      *
      * @param redpacketId redpacketId
      * @param money money
      */
    private void showRedPacketGrabberLast(String redpacketId, long money) {
        String avatorUrl = "";
        String nickname = "";
        String sendMessage = "恭喜发财，大吉大利";
        PaoSaoRedPacketCache paoSaoRedPacketCache = CoreFactory.getCore
                (PaoSaoRedPacketCore.class).getRedPacketCache(redpacketId);
        if (paoSaoRedPacketCache != null) {
            avatorUrl = paoSaoRedPacketCache.avatorUrl;
            nickname = paoSaoRedPacketCache.nickname;
            sendMessage = paoSaoRedPacketCache.desc;
        }
        // Reached only from a state query whose rpStatus is 0.
        RedPacketGrabberDialogFragment.newInstance(redpacketId, avatorUrl, nickname, sendMessage, money, 1)
                .show(getActivity().getSupportFragmentManager(), GroupChatPaoSaoFragment.redPacketGrabberTag);
    }

    /**
      * 查看红包状态
      */
    private void queryRedPacketState(final String redpacketId) {
        // Each call watches only for the next RedBagStateEvent after it subscribes, and sends the
        // status query for that red packet once subscribed. If no event arrives within 10
        // seconds, the timeout error shows the failure toast
        // and is logged. Each call adds another disposable that stays in disposables until
        // onDestroyView or onDestroy.
        disposables.add(EventCenter.getInstance().observeEvent(RedBagStateEvent.class)
                .firstOrError()
                .toMaybe()
                .timeout(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(@NonNull Disposable disposable) throws Exception {
                        // The query is sent only after subscription, so the answering event cannot
                        // arrive before the stream is listening for it.
                        onQueryStart(disposable);
                    }

                    /**
                     * 开始查询
                     * @param disposable disposable
                     */
                    public void onQueryStart(@NonNull Disposable disposable) {
                        showLoading();
                        CoreFactory.getCore(PaoSaoRedPacketCore.class).queryRedPacketGrabStatus(redpacketId);
                    }
                })
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        // doFinally hides the loading bar on success, on an empty result, on error
                        // or timeout, and when the subscription is disposed.
                        hideStatus();
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        onQueryError(throwable);
                    }

                    /**
                     * 查询出错
                     * @param throwable throwable
                     */
                    public void onQueryError(@NonNull Throwable throwable) {
                        // Both the timeout and any upstream error show this toast before the error
                        // reaches the logging consumer in subscribe.
                        toast("查询红包状态失败", Toast.LENGTH_LONG);
                    }
                })
                .filter(new Predicate<RedBagStateEvent>() {
                    @Override
                    public boolean test(@NonNull RedBagStateEvent redBagStateEvent) throws Exception {
                        return isQuerySuccess(redBagStateEvent);
                    }

                    /**
                     * 检查是否查询成功
                     * @param redBagStateEvent redBagStateEvent
                     * @return boolean
                     */
                    public boolean isQuerySuccess(@NonNull RedBagStateEvent redBagStateEvent) {
                        // A non-zero code shows the failure toast and ends the query with nothing
                        // delivered; doFinally still hides the loading state.
                        boolean success = redBagStateEvent.getCode() == 0;
                        if (!success) {
                            toast("查询红包状态失败", Toast.LENGTH_LONG);
                        }
                        return success;
                    }
                })
                .subscribe(new Consumer<RedBagStateEvent>() {
                               @Override
                               public void accept(@NonNull RedBagStateEvent redBagStateEvent) throws Exception {
                                   handleQueryResult(redBagStateEvent);
                               }

                               /**
                                * 处理查询结果
                                * @param resultEventArgs resultEventArgs
                                */
                               public void handleQueryResult(@NonNull RedBagStateEvent resultEventArgs) {
                                   Logger.info(GroupChatPaoSaoFragment.logTag, " RedBagStateResultEventArgs :" + resultEventArgs.toString());
                                   // Any grabbed amount above 0 wins over the packet status; for
                                   // example an amount of 88 opens the details page with 88.
                                   if (resultEventArgs.getGrabbedAmount() > 0) {
                                       ImNavigationUtils.toRedPacketResultDetails(getActivity(), resultEventArgs.getRpId(),
                                               resultEventArgs.getGrabbedAmount());
                                   } else {
                                       // Status 1, 2 and 0 choose the grabber dialog with the last
                                       // argument 3, 2 and 1; any other status shows nothing.
                                       if (resultEventArgs.getRpStatus() == 1) {
                                           showRedPacketGrabber(resultEventArgs.getRpId(), resultEventArgs.getGrabbedAmount());
                                       } else if (resultEventArgs.getRpStatus() == 2) {
                                           showRedPacketGrabberAlt(resultEventArgs.getRpId(), resultEventArgs.getGrabbedAmount());
                                       } else if (resultEventArgs.getRpStatus() == 0) {
                                           showRedPacketGrabberLast(resultEventArgs.getRpId(), resultEventArgs.getGrabbedAmount());
                                       }
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(@NonNull Throwable throwable) throws Exception {
                                handleQueryFailure(throwable);
                            }

                            /**
                             * 处理查询失败（如超时）
                             * @param throwable throwable
                             */
                            public void handleQueryFailure(@NonNull Throwable throwable) {
                                // Logging is all that is left here, because doOnError has already
                                // shown the toast.
                                Logger.error(this, throwable.getMessage(), throwable);
                            }
                        }
                ));
    }

    /**
      * 打开对应集合频道
      *
      * @param info info
      */
    private void openGatherChannel(PaoSaoGatherInfo info) {
        // Both channel ids are sent to the live room as strings, with a fixed entry code and no
        // extra data.
        long topchannel = info.topchannel, subchannel = info.subchannel;

        ImNavigationUtils.startLiveRoomAfterTicket(getActivity(), String.valueOf(topchannel), String.valueOf
                        (subchannel),
                "12010", null);
    }

    @Override
    protected void showEmoticonPanel() {
        super.showEmoticonPanel();
    }

    @Override
    protected void toggleBottomFunction() {
        super.toggleBottomFunction();
    }

    /**
      * 获取你的presenter
      *
      * @return GroupChatPresenter
      */
    public GroupChatPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void showLoading() {
        // While loading, the top bar is shown and swallows every touch by returning true, so taps
        // under it are blocked until hideStatus.
        topBarView.setVisibility(View.VISIBLE);
        topBarView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        super.showLoading();
    }

    @Override
    public void hideStatus() {
        // Reverses showLoading: the bar is hidden and its touch listener removed so it no longer
        // swallows input.
        super.hideStatus();
        topBarView.setVisibility(View.GONE);
        topBarView.setOnTouchListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreateView built the presenter.
        presenter.subscribeGroup();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with subscribeGroup in onResume, so each pause is followed by a fresh subscribe
        // on the next resume.
        presenter.disableRichTextFeatures();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void initPullToRefresh() {
        // Set before the base setup runs so resend taps on failed messages go to the retry dialog
        // built in initListeners.
        messageAdapter.resendListener = retryClickListener;
        messageAdapter.setShowNicknames(true);
        super.initPullToRefresh();
    }

    protected ImGroupMsgInfo newGroupMsgInfo() {
        return new ImGroupMsgInfo();
    }

    @Override
    protected void onMessageAction(int position, int id) {
        // A position with no message ends the action here, before copy, delete or clear does
        // anything.
        final ImGroupMsgInfo message = messageAdapter.getMessageAt(position);
        if (message == null) {
            return;
        }
        switch (id) {
            case 0: {
                ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies only msgText, labelled content; the toast confirms the copy.
                clip.setPrimaryClip(ClipData.newPlainText("content", message.msgText));
                Toast.makeText(getContext(), R.string.im_str_tips_im_message_copy, Toast.LENGTH_SHORT).show();
            }
            break;
            case 1: {
                // The row is removed from the adapter first so the list updates at once, then the
                // presenter deletes the stored message.
                messageAdapter.removeMessageAt(position);
                presenter.deleteMessage(message);
            }
            break;
            case 2: {
                // Nothing is cleared until the user confirms; the adapter is emptied, the group's
                // messages are cleared by groupId and folderId, and the mine-message entry is
                // removed only when an id was passed in.
                ClearMessageDialogs.showClearConfirmDialog(getContext(), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        messageAdapter.clearMessages();
                        presenter.clearGroupMessages(message.groupId, message.folderId);
                        if (myMsgItemId != -1) {
                            ICoreManagerBase.getCore(IMineMessageCore.class).deleteMineMessage(myMsgItemId);
                        }
                    }
                });
            }
            break;
            default: {
                Logger.warn(this, "unknow item id!");
            }
            break;
        }
    }

    @Override
    public void setTitleText(String title) {
        if (chatHost != null) {
            chatHost.setTitle(title);
        }
    }

    @Override
    protected void onGatherClick() {

        // With no current channel, the tap does nothing; otherwise the gather dialog gets the
        // group's channel id plus the current top and sub channel ids.
        ChannelInfo mCurrentChannelInfo = ICoreManagerBase.getChannelApi().getCurrentChannelInfo();
        if (mCurrentChannelInfo != null) {
            long sid = mCurrentChannelInfo.topSid;
            long ssid = mCurrentChannelInfo.subSid;
            CoreApiManager.getInstance().getApi(PaoSaoApi.class).showGatherDialog(getFragmentManager(), channelId,
                    sid, ssid, "tag_assembly_order", null);
        }
    }

    @CoreEvent(clientClass = ICavalierClient.class)
    public void onStartGroupGatherResult(int code) {
        Logger.info(logTag, "onStartGroupGatherResult result" + code);
        if (code == 0) {
            toast("发起集结成功");
        } else if (code == 1) {
            toast("服务端错误，发起集结失败");
        } else if (code == 2) {
            toast("你不是团长和管理员");
        } else if (code == 3) {
            toast("请输入正确的频道号");
        } else if (code == 4) {
            toast("首麦无人");
        }
    }

    @Override
    protected void onRedBagClick() {
        // Uses maxNum and channelId from the group info map and groupId from the arguments, so any
        // of them can be 0 if the source was missing.
        RedPacketSenderDialogFragment.newInstance(maxNum, channelId, groupId).show(getActivity()
                        .getSupportFragmentManager(),
                redPacketTag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear disposes the current subscriptions but keeps the container usable, so a recreated
        // view can add new ones in onViewCreated.
        disposables.clear();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After dispose, anything later added to the container is disposed at once; the listeners
        // are dropped so they no longer hold the fragment.
        disposables.dispose();
        retryClickListener = null;
        gatherClickListener = null;
        redPacketClickListener = null;
    }


    /**
     * 锁定频道页红包条的大小
     */
    public void adjustHeightToScreen() {
        // The check repeats the portrait test because this runs 100 ms after a touch, when the
        // activity or its orientation may have changed.
        if (getActivity() != null && getActivity().getResources() != null) {
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Screen height minus 200 px minus 35 dp in pixels; on a 1920 px screen at 3x
                // density that is 1920 - 200 - 105 = 1615 px.
                int height = ScreenUtils.getInstance().getScreenHeight() - 200 - DensityUtils.dip2px(getContext(), 35.0f);
                heightLocked = true;
                applyLayoutHeight(rootView, height);
            }
        }
    }

    /**
     * 仅对频道直播入口调整布局高度
     */
    public void applyLayoutHeight(View view, int adjustHeight) {
        // Only the channel live entry has its height changed; every other entry, and a null view,
        // returns without touching the layout.
        if (!fromSource.equals(channelLiveValue) || view == null) {
            return;
        }
        ViewGroup.LayoutParams params = rootView.getLayoutParams();

        if (params != null) {
            // requestLayout is called only when the height really changes, so repeated calls with
            // the same height cost nothing.
            if (params.height != adjustHeight) {
                params.height = adjustHeight;
                view.requestLayout();
            }
        } else {
            // -1 is MATCH_PARENT, so a view that has no layout params yet gets full width and the
            // requested height.
            view.setLayoutParams(new RelativeLayout.LayoutParams(-1, adjustHeight));
        }
    }

    /**
     * 初始化两个监听器 和重试点击事件
     */
    private void initListeners() {
        // Each red packet tap first starts a state query and then asks to grab the packet, so the
        // query is listening before the grab request goes out.
        redPacketClickListener = new PaoSaoChatAdapter.OnRedPacketClickListener() {
            @Override
            public void onRedPacketClick(View view, final PaoSaoRedPacketInfo info) {
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        if (!heightLocked && fromSource.equals(channelLiveValue)) {
                            queryRedPacketState(info.rpId);
                            CoreFactory.getCore(PaoSaoRedPacketCore.class)
                                    .grabRedPacket(info.rpId);
                        } else {
                            queryRedPacketState(info.rpId);
                            CoreFactory.getCore(PaoSaoRedPacketCore.class)
                                    .grabRedPacket(info.rpId);
                        }
                    }
                };
                // The action is not run here; it waits for the throttled subject, which may drop
                // it when it follows another tap within 500 ms.
                actionSubject.onNext(new PendingClickAction(view, action));
            }
        };
        gatherClickListener = new PaoSaoChatAdapter.OnGatherClickListener() {
            @Override
            public void onGatherClick(View view, final PaoSaoGatherInfo gatherInfo) {
                Runnable action = new Runnable() {
                    @Override
                    public void run() {
                        if (!heightLocked && fromSource.equals(channelLiveValue)) {
                            openGatherChannel(gatherInfo);
                        } else {
                            openGatherChannel(gatherInfo);
                        }
                    }
                };
                // Gather taps share the same subject and throttle as red packet taps, so a gather
                // tap just after a red packet tap can be dropped.
                actionSubject.onNext(new PendingClickAction(view, action));
            }
        };

        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message comes from the view's tag and is held weakly, so the open dialog
                // does not keep the message alive; a missing tag shows no dialog.
                final WeakReference<Object> msgRef = new WeakReference<>(v.getTag());
                if (msgRef.get() != null) {
                    dialogManager.showOkCancelDialog(getString(R.string.im_str_send_fail), "重发", "取消", new DialogLinkManager
                            .OkCancelDialogListener() {
                        @Override
                        public void onCancel() {
                            //取消不处理
                        }

                        @Override
                        public void onOk() {
                            // The tag is checked again when OK is pressed and cast to
                            // ImGroupMsgInfo, so the resend button's tag must hold a group
                            // message.
                            if (msgRef.get() != null)
                                presenter.handleMessageText((ImGroupMsgInfo) msgRef.get());
                        }
                    });
                }
            }
        };
    }

    /**
     * 发送待执行的Action
     */
    private static class PendingClickAction {
        /**
         * view
         */
        private final View view;
        /**
         * action
         */
        private final Runnable action;

        /**
         * 构造
         * @param view view
         * @param action action
         */
        private PendingClickAction(View view, Runnable action) {
            // Pairs the tapped view with its deferred action; the view is used only by the
            // validity filter, and the runnable is what finally runs.
            this.view = view;
            this.action = action;
        }

        /**
         * 获取视图
         * @return View
         */
        public View getView() {
            return view;
        }

        /**
         * Action
         * @return runnable
         */
        public Runnable getAction() {
            return action;
        }
    }
}
