/*
 * Drives a one-to-one chat screen for one peer. The constructor reads the peer uid from the Bundle
 * into friendInfo, subscribes the main-thread event streams, then starts the first queries: a
 * 20-message page, a blacklist check, unread data and the peer's live state. Results come back
 * through the Rx subscriptions or the @CoreEvent callbacks, and most of them drop data whose peer
 * id is not friendInfo.id before they touch the ChatView2 adapter. Send, resend, voice, image and
 * blacklist handlers share relationShipType, inBlackList, lastPromptInfo, pendingResendMsg,
 * unrepliedCount and hasSentMessage. release() disposes the subscriptions before the base class
 * releases.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextPaint;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventCenter;
import com.yy.mobile.model.EventWrapper;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IMineMessageClient;
import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.ISayHelloCore;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.ImMsgSyncResult;
import com.yy.mobile.plugin.im.core.action.DelBlackListEvent;
import com.yy.mobile.plugin.im.core.convert.FriendInfoConverter;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.event.SendImageEventArgs;
import com.yy.mobile.plugin.im.core.event.VoiceMessageEventArgs;
import com.yy.mobile.plugin.im.core.event.UserIdEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1HistoryEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1MessageListEvent;
import com.yy.mobile.plugin.im.core.event.SendMsgUpdateEventArgs;
import com.yy.mobile.plugin.im.core.event.ImMessageEvent;
import com.yy.mobile.plugin.im.core.event.Im1v1MessageEvent;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.richtext.media.MediaFilter;
import com.yy.mobile.richtext.media.VoiceMessageDetector;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.ui.report.utils.ReportScreenShot;
import com.yy.mobile.ui.utils.DateUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.ToastUtil;
import com.yy.mobile.ui.widget.toast.SpanClickCallback;
import com.yy.mobile.ui.widget.toast.ToastMaker;
import com.yy.mobile.util.HttpsUrlHelpers;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefHelper;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.blackList.IImBlackListClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.foundation.DirectSeedingRoomStatusInfo;
import com.garvato.core.foundation.ICommonConcernClient;
import com.garvato.core.foundation.ICommonConcernCore;
import com.garvato.core.foundation.IDirectSeedingRoomStatusClient;
import com.garvato.core.foundation.IDirectSeedingRoomStatusCore;
import com.garvato.core.foundation.LbsTime;
import com.garvato.core.im.TaskIDUtil;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.report.IReportClient;
import com.garvato.core.report.IReportCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.user.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Uses inherited state from ImChatPresenter: flagsById in the send paths, messages in
 * onSendImageError, living in onFriendOnlineStatusChangedNotify and scroll in onQuerySecureWap.
 */
public class PersonalChatPresenter extends ImChatPresenter
{

	/**
	 * Tag passed to most Logger calls in this class.
	 */
	private final String logTag = "PersonalChatPresenter";

	/**
	 * Bundle key for the peer uid. readArguments reads it with a default of 0, and treats 0 as "no
	 * such user".
	 */
	public static final String TARGET_UID_KEY = "target_uid";

	/**
	 * Window in milliseconds that suppresses a repeat of the same send-error dialog (codes 4 and
	 * 6). A prompt at t = 1000000 ms suppresses the same code until t = 1060000, because the test
	 * is a strict "< 60000".
	 */
	public static final int RESEND_INTERVAL_MS = 60000;

	/**
	 * Prefix of a per-peer preference key. Only the key's presence is checked, and it acts as a
	 * one-shot flag for showTipsOnce.
	 */
	private static final String SHOW_TIPS_PREFIX = "PersonalChatActivity_show_tips_";

	/**
	 * Assigned in initData, which the constructor always runs. The send and resend methods that
	 * call it depend on that order.
	 */
	private ISayHelloCore messageCore;

	protected ImFriendInfo friendInfo;

	private String showTipsKey;

	private ChatView2 personalChatView;

	/**
	 * Id of the last request to turn the say-hello setting back on. onUpdateUserMsgSettingState
	 * reacts only to a reply carrying this id.
	 */
	private int sayHelloTaskId;

	/**
	 * Fresh task id made for each unblock request from the blacklist span toast, and passed to
	 * removeFromBlackList.
	 */
	private int blackListTaskId;

	/**
	 * Relationship code. initRelationShipType, convertRelationType and upgradeRelationType set it,
	 * and applyRelationShipView may normalise it. Codes 2 and 5 disable the view's actions. Code 2
	 * also enables the say-hello switch check and the upgrade to 3. It starts at 5.
	 */
	private int relationShipType = 5;

	/**
	 * Error code and millisecond time of the last send-error dialog shown.
	 * onJsCallBackPhoneBindState also sets it, to code 4 with the current time, after a successful
	 * phone bind.
	 */
	private Pair<Integer, Long> lastPromptInfo = null;

	/** 收到未回复的消息数量计数器 */
	private int unrepliedCount = 0;

	/**
	 * Set by onIsInBlackListRes and the move, delete and batch blacklist callbacks.
	 * checkBlackListPrompt reads it before each send.
	 */
	private boolean inBlackList = false;

	/**
	 * 是否发送过消息(无论成功与否)
	 */
	private boolean hasSentMessage = false;

	/** 待重发的消息 */
	private Im1v1MsgInfo pendingResendMsg = null;

	/** 当前页面是否在前台 */
	private boolean isForeground = false;

	/**
	 * Stays true until the first non-empty page for this peer arrives in onQueryMsgByIndex. Only
	 * that first page scrolls the list.
	 */
	private boolean firstLoad = true;

	/**
	 * Each subscription made in subscribeEvents, kept here so release() can dispose it.
	 */
	private final List<Disposable> subscriptions = new ArrayList<>();

	/**
	 * bundle must be non-null, because readArguments calls getLong on it directly.
	 */
	public PersonalChatPresenter(ChatView2 view, Bundle bundle)
	{
		// personalChatView must be set before readArguments, which uses it for the toast and finish.
		// friendInfo must exist before initData and initChannelData read it. Subscriptions start
		// before initData, whose first page may come back at once.
		super(view);
		this.personalChatView = view;
		this.readArguments(bundle);
		subscribeEvents();
		this.initData();
		this.initChannelData();
	}

	/**
	 * Registers eight streams: seven from EventCenter and one from FriendStore. Each one switches
	 * to the Android main thread before its handler runs, so handlers may touch views. Errors on
	 * the EventCenter streams go to Functions.ERROR_CONSUMER, while the FriendStore stream logs
	 * its own.
	 */
	private void subscribeEvents() {
		Disposable listSubscription = EventCenter.getDefault().register(Im1v1MessageListEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Im1v1MessageListEvent>() {
					@Override
					public void accept(@NonNull Im1v1MessageListEvent event) {
						onQueryResultEvent(event);
					}

					public void onQueryResultEvent(@NonNull Im1v1MessageListEvent event) {
						// The page arrives for any peer. onQueryMsgByIndex compares the peer id
						// with friendInfo.id itself.
						onQueryMsgByIndex(event.getPeerId(), event.getMessages(), event.getTimestamp());
					}
				}, Functions.ERROR_CONSUMER);
		subscriptions.add(listSubscription);

		Disposable voiceSubscription = EventCenter.getDefault().register(VoiceMessageEventArgs.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<VoiceMessageEventArgs>() {
					@Override
					public void accept(@NonNull VoiceMessageEventArgs args) {
						onVoiceEvent(args);
					}

					public void onVoiceEvent(@NonNull VoiceMessageEventArgs args) {
						//语音消息事件
						switch (args.getType()) {
							// Voice event types with no case here fall through to default and are
							// ignored.
							case RecordError:
								onRecordError(args.getUid(), args.getMsgInfo());
								break;
							case PlayVoiceStop:
								onPlayVoiceStop(args.getUid(), args.getMsgInfo());
								break;
							case SendVoiceError:
								onSendVoiceError(args.getUid(), args.getMsgInfo());
								break;
							case RecordTooShort:
								onRecordTooShort(args.getUid(), args.getMsgInfo());
								break;
							default:
								break;
						}
					}
				}, Functions.ERROR_CONSUMER);
		subscriptions.add(voiceSubscription);

		Disposable msgTabSubscription = EventCenter.getDefault().register(Im1v1HistoryEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Im1v1HistoryEvent>() {
					@Override
					public void accept(@NonNull Im1v1HistoryEvent historyEvent) {
						onMsgTabEvent(historyEvent);
					}

					public void onMsgTabEvent(@NonNull Im1v1HistoryEvent historyEvent) {
						onMsgTabNewMsgs(historyEvent);
					}
				}, Functions.ERROR_CONSUMER);
		subscriptions.add(msgTabSubscription);

		Disposable sendMsgSubscription = EventCenter.getDefault().register(Im1v1MessageEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Im1v1MessageEvent>() {
					@Override
					public void accept(@NonNull Im1v1MessageEvent messageEvent) {
						onSendMsgEvent(messageEvent);
					}

					public void onSendMsgEvent(@NonNull Im1v1MessageEvent messageEvent) {
						//通知UI有消息更新.
						onOtherSendMsg(messageEvent.getMessage());
					}
				}, Functions.ERROR_CONSUMER);
		subscriptions.add(sendMsgSubscription);

		Disposable sendMsgUpdateSubscription = EventCenter.getDefault().register(SendMsgUpdateEventArgs.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<SendMsgUpdateEventArgs>() {
					@Override
					public void accept(@NonNull SendMsgUpdateEventArgs updateEvent) {
						onSendMsgUpdateEvent(updateEvent);
					}

					public void onSendMsgUpdateEvent(@NonNull SendMsgUpdateEventArgs updateEvent) {
						//消息状态改变事件
						if (personalChatView.getChatAdapter() != null) {
							// A null msgInfo skips the insert, but the adapter is still redrawn
							// below.
							if (updateEvent.getMsgInfo() != null) {
								personalChatView.getChatAdapter().addOrUpdateMessage(updateEvent.getMsgInfo());
							}
							personalChatView.getChatAdapter().notifyDataSetChanged();
						}
					}
				}, Functions.ERROR_CONSUMER);
		subscriptions.add(sendMsgUpdateSubscription);

		Disposable sendImageSubscription = EventCenter.getDefault().register(SendImageEventArgs.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<SendImageEventArgs>() {
					@Override
					public void accept(@NonNull SendImageEventArgs args) {
						onSendImageEvent(args);
					}

					public void onSendImageEvent(@NonNull SendImageEventArgs args) {
						//图片消息发送事件
						switch (args.getType()) {
							// Only PROGRESS and ERROR are handled; other image event types do
							// nothing.
							case PROGRESS:
								onSendImageProgress(args.getMsgInfo());
								break;
							case ERROR:
								onSendImageError(args.getPath(), args.getMsgInfo());
								break;
							default:
								break;
						}
					}
				}, Functions.ERROR_CONSUMER);
		subscriptions.add(sendImageSubscription);

		Disposable userIdSubscription = EventCenter.getDefault().register(UserIdEvent.class)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<UserIdEvent>() {
					@Override
					public void accept(@NonNull UserIdEvent userIdEvent) {
						onUserIdEvent(userIdEvent);
					}

					public void onUserIdEvent(@NonNull UserIdEvent userIdEvent) {
						long usrId = userIdEvent.getUserId();
						// Only redraws the list when the id belongs to the current peer.
						refreshIfSameUser(usrId);
					}
				}, Functions.ERROR_CONSUMER);
		subscriptions.add(userIdSubscription);

		// FriendStore emits many payload kinds. The filter passes only DelBlackListEvent payloads,
		// which the cast in onRemoveBlackListEvent depends on.
		Disposable removeBlackListSubscription = FriendStore.INSTANCE
				.getObservable()
				.observeOn(AndroidSchedulers.mainThread())
				.filter(new Predicate<EventWrapper<ChannelMemberState>>() {
					@Override
					public boolean test(@NonNull EventWrapper<ChannelMemberState> eventWrapper) {
						return isRemoveBlackListEvent(eventWrapper);
					}

					public boolean isRemoveBlackListEvent(@NonNull EventWrapper<ChannelMemberState> event) {
						return event.payload instanceof DelBlackListEvent;
					}
				})
				.subscribe(new Consumer<EventWrapper<ChannelMemberState>>() {
					@Override
					public void accept(@NonNull EventWrapper<ChannelMemberState> event) {
						onRemoveBlackListEvent(event);
					}

					public void onRemoveBlackListEvent(@NonNull EventWrapper<ChannelMemberState> event) {
						// The filter above guarantees this payload type, so the cast cannot fail
						// here.
						DelBlackListEvent removeEvent = (DelBlackListEvent) event.payload;
						onDelBlackListBatchRes(removeEvent.getUserIds());
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) {
						onRemoveBlackListError(throwable);
					}

					public void onRemoveBlackListError(@NonNull Throwable throwable) {
						// Unlike the EventCenter streams, a failure on this stream is logged under
						// this presenter's tag.
						Logger.e(logTag, "observeOn ImStore.RemoveUsersFromBlackListAction failed.", throwable);
					}
				});
		subscriptions.add(removeBlackListSubscription);
	}

	/**
	 * Disposes every stored subscription. The list is not cleared afterwards.
	 */
	private void disposeSubscriptions() {
		for(Disposable subscription: subscriptions) {
			subscription.dispose();
		}
	}

	@Override
	public void release() {
		// Subscriptions are disposed before super.release(), so no queued bus event reaches a
		// handler after the base class has released.
		disposeSubscriptions();
		super.release();
	}

	/**
	 * 进入聊天页面
	 */
	public void enterChat()
	{
		// Reports state 17 for the peer to ISayHelloCore on entry. disableRichTextFeatures reports
		// 16 on leaving. isForeground controls the unblock toast in onDelBlackListBatchRes.
		if (friendInfo != null)
			CoreFactory.getCore(ISayHelloCore.class).onBuddyStateChanged(friendInfo.id, 17);
		isForeground = true;
	}

	@Override
	public void disableRichTextFeatures() {
		// Leaving mirrors enterChat: it reports state 16 and clears the foreground flag.
		if (friendInfo != null)
			CoreFactory.getCore(ISayHelloCore.class).onBuddyStateChanged(friendInfo.id, 16);
		isForeground = false;
	}

	/**
	 * Asks for the peer's live-link state through a one-element uid list and registers the same
	 * list as pending users. The answer is handled by onImGetUserLinkStateRes.
	 */
	public void initChannelData()
	{
		if (friendInfo != null)
		{
			Logger.i(logTag, "initChannelData uid=" + friendInfo.id);
			List<Long> userIds = new ArrayList<Long>();
			userIds.add(friendInfo.id);
			CoreFactory.getCore(IDirectSeedingRoomStatusCore.class).requestUserLinkState(userIds);
			CoreFactory.getCore(IDirectSeedingRoomStatusCore.class).addPendingUsers(userIds);
		}
	}

	/**
	 * Checks run in a fixed order and the first match wins. Friend gives 3, following the peer
	 * gives 4, following the logged-in uid gives 6, and being followed by the peer gives 1.
	 * Otherwise the code is 5 and an async relationship query is sent, whose reply may replace it
	 * in queryChatRelationShipResp. A peer who is both a friend and followed ends up as 3.
	 */
	public void initRelationShipType(long targetUid)
	{
		if (CoreFactory.getCore(IImFriendCore.class).isFriend(targetUid))
		{
			relationShipType = 3;
		}
		else if (CoreFactory.getCore(ISubscribeCore.class).isFollowing(targetUid))
		{
			relationShipType = 4;
		}
		else if (CoreFactory.getCore(ISubscribeCore.class).isFollowing(LoginUtil.getLoginUid()))
		{
			relationShipType = 6;
		}
		else if (CoreFactory.getCore(ISubscribeCore.class).isFollower(targetUid))
		{
			relationShipType = 1;
		}
		else {
			List<Long> uids = new ArrayList<>();
			uids.add(targetUid);
			CoreFactory.getCore(IImFriendCore.class).queryChatRelationShip(uids);
			relationShipType = 5;
		}

		applyRelationShipView(relationShipType);

		Logger.i(logTag, "initPersonalRelationShipType mRelationShipType="+relationShipType);
	}

	/**
	 * Gives the adapter the current friendInfo before recomputing the relationship for the same
	 * id.
	 */
	public void refreshRelationShip() {
		personalChatView.getChatAdapter().setCurrentFriendInfo(friendInfo);
		initRelationShipType(friendInfo.id);
	}

	/**
	 * Loads the first 20-message page with arguments (0, -1). queryMessagesFrom uses (-1, 0) for
	 * its own "latest" query. The blacklist reply is handled in onIsInBlackListRes, and the page
	 * is handled in onQueryMsgByIndex.
	 */
	private void initData()
	{
		firstLoad = true;

		messageCore = CoreFactory.getCore(ISayHelloCore.class);

		messageCore.queryMsgByIndex(friendInfo.id, 0L, -1L, 20L);

		CoreFactory.getCore(IImBlackListCore.class).checkIsInBlackList(friendInfo.id);

		messageCore.queryFirstUnreadMsg(friendInfo.id);

		messageCore.queryUnreadCount(friendInfo.id);

		//初始化是否要显示聊天关系
		if (friendInfo != null)
		{
			// One key per peer, so the reply tip is tracked separately for each conversation.
			showTipsKey = SHOW_TIPS_PREFIX + friendInfo.id;
		}
		else
		{
			showTipsKey = SHOW_TIPS_PREFIX;
		}

	}

	@Override
	public void onRequestImDetailUserInfo(ImFriendInfo imFriendInfo, CoreError error)
	{
		// Replies that carry an error are ignored. On success the base class is updated first,
		// then friendInfo is replaced only for the current peer.
		if (error == null)
		{
			super.onRequestImDetailUserInfo(imFriendInfo, null);
			if (imFriendInfo.id == friendInfo.id)
			{
				if (!Logger.isLogLevelAboveDebug())
					Logger.d("devtrace", "userId = " + imFriendInfo.id + "; ImFriendInfo = " + imFriendInfo);
				friendInfo = imFriendInfo;
				personalChatView.updateFriendInfo(imFriendInfo);
			}
		}
	}

	/**
	 * Handles send results for the current peer only. Any result, success or failure, sets
	 * hasSentMessage, which turns off the five-message rule in onQueryMsgByIndex. Codes 1, 3, 5
	 * and the default mark the message failed in the adapter. Codes 0 and 2 mark it sent. Codes 4
	 * and 6 leave its status unchanged and may show a dialog instead.
	 */
	public void onSendMsgResult(ImMessageEvent messageEvent) {
		long buddyId = messageEvent.getMsgId();
		long seqId = messageEvent.getSeqId();
		byte textType = messageEvent.getType();
		int resCode = messageEvent.getCode();
		String sayHelloUrl = messageEvent.getContent();
		Logger.i(logTag, "onSendMsgResult buddyId=" + buddyId + ",seqId=" + seqId + ",textType=" + textType + ",resCode=" + resCode);
		if (buddyId == friendInfo.id)
		{
			hasSentMessage = true;

			// The first type-11 send to this peer stores the tip key with value 0. showTipsOnce
			// later sees the key and shows the reply tip once.
			if (textType == 11 && !PrefHelper.getInstance().contains(showTipsKey)) {
				PrefHelper.getInstance().putInt(showTipsKey, 0);
			}

			switch (resCode)
			{
				// Success. For any type other than 11, the peer is also removed from the say-hello
				// uid list.
				case 0:
					if (personalChatView.getChatAdapter() != null)
					{
						personalChatView.getChatAdapter().update1v1MsgSent(true, seqId);
					}
					if (textType != 11)
						ICoreManagerBase.getCore(IImFriendCore.class).removeSayHelloUid(buddyId);
					break;
				case 1:
					ToastMaker.makeText(personalChatView.getContext(), personalChatView.getContext().getString(R.string.im_str_send_im_message_failed), Toast.LENGTH_SHORT).show();
					if (personalChatView.getChatAdapter() != null)
					{
						personalChatView.getChatAdapter().update1v1MsgSent(false, seqId);
					}
					break;
				// Marked sent like code 0, but the say-hello uid list is left as it is.
				case 2:
					if (personalChatView.getChatAdapter() != null)
					{
						personalChatView.getChatAdapter().update1v1MsgSent(true, seqId);
					}
					break;
				// Shows the blacklist span toast when inBlackList is set, then marks the message
				// failed.
				case 3:
					if (friendInfo != null)
					{
						checkBlackListPrompt(friendInfo.id);
						if (personalChatView.getChatAdapter() != null)
						{
							personalChatView.getChatAdapter().update1v1MsgSent(false, seqId);
						}
					}
					break;
				// The dialog is shown only while the view is resumed and no other dialog is open.
				// Otherwise this result is dropped without any user feedback.
				case 4:
					//判断关联手机号弹框是否已弹出
					if (personalChatView.isResumed() && !personalChatView.getDialogLinkManager().isShowing()) {
						long nowTime = System.currentTimeMillis();
						//是否需要再次弹框
						boolean needShow = true;
						//相同的错误码并且1分钟内弹过框
						if (lastPromptInfo != null && lastPromptInfo.first == 4
								&& nowTime - lastPromptInfo.second < RESEND_INTERVAL_MS)
							needShow = false;
						// With lastPromptInfo = (4, 1000000) and now = 1030000, the gap of 30000
						// is below 60000, so the dialog is skipped. A stored code of 6 never
						// suppresses code 4, because first must equal 4.
						if (needShow) {
							lastPromptInfo = Pair.create(4, nowTime);
							// OK opens the bind-phone page and stores the message with this seqId.
							// onJsCallBackPhoneBindState resends it after a successful bind.
							personalChatView.getDialogLinkManager().showOkCancelDialog("为了你的帐号安全,请绑定手机再继续聊天哦。", "立即绑定", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
								@Override
								public void onCancel() {
								}

								@Override
								public void onOk() {
									//跳到绑定手机号码页面
									ImNavigationUtils.toBindPhoneNumber(personalChatView.getContext());
									//待重发的消息
									pendingResendMsg = findMessageBySeqId(seqId);
								}
							});
						}
					}
					break;
				// Shows its own toast text, then marks the message failed.
				case 5:
					ToastMaker.makeText(personalChatView.getContext(), "聊天太频繁了,请明天再找新朋友聊天哦", Toast.LENGTH_SHORT).show();
					if (personalChatView.getChatAdapter() != null) {
						personalChatView.getChatAdapter().update1v1MsgSent(false, seqId);
					}
					break;
				// Needs a non-empty URL as well as a resumed view with no dialog open. It then
				// uses the same 60-second throttle as code 4, checked against code 6.
				case 6:
					//跳转web验证
					if (!CollectionUtils.isEmpty(sayHelloUrl) && personalChatView.isResumed() && !personalChatView.getDialogLinkManager().isShowing()) {
						long nowTime = System.currentTimeMillis();
						//是否需要再次弹框
						boolean needShow = true;
						//相同的错误码并且1分钟内弹过框
						if (lastPromptInfo != null && lastPromptInfo.first == 6
								&& nowTime - lastPromptInfo.second < RESEND_INTERVAL_MS)
							needShow = false;
						if (needShow) {
							Logger.i(logTag, "onSendMsgResult url=" + sayHelloUrl);
							lastPromptInfo = Pair.create(6, nowTime);
							// Hides the soft keyboard from the focused view first, so it does not
							// stay over the web dialog.
							InputMethodManager inputMethodManager = (InputMethodManager) personalChatView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							View focusView = personalChatView.getCurrentFocus();
							if (focusView != null) {
								inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
							}
							//待重发的消息
							pendingResendMsg = findMessageBySeqId(seqId);
							// The cast requires the view's context to be a FragmentActivity.
							CoreApiManager.getInstance()
									.getApi(WebViewFragmentApi.class)
									.attachWebDialogToActivity((FragmentActivity) personalChatView.getContext(), sayHelloUrl);
						}
					}
					break;
				default:
					ToastMaker.makeText(personalChatView.getContext(), personalChatView.getContext().getString(R.string.im_str_send_im_message_failed), Toast.LENGTH_SHORT).show();
					if (personalChatView.getChatAdapter() != null)
					{
						personalChatView.getChatAdapter().update1v1MsgSent(false, seqId);
					}
					break;
			}
		}
	}

	/**
	 * Scans the adapter list from the end. With duplicate seqIds, the match at the highest index
	 * wins. Returns null when there is no adapter or no match.
	 */
	private Im1v1MsgInfo findMessageBySeqId(long seqId) {
		if (personalChatView.getChatAdapter() != null) {
			List<Im1v1MsgInfo> messages = personalChatView.getChatAdapter().getMessages();
			for (int i = messages.size() - 1; i >= 0; i--) {
				if (messages.get(i).getSeqId() == seqId) {
					return messages.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * After this method, friendInfo is never null. It is either the cached friend entry converted
	 * by FriendInfoConverter, or a bare ImFriendInfo holding only the uid. A detail request is
	 * sent in both cases.
	 */
	private void readArguments(Bundle bundle)
	{
		long target_uid = bundle.getLong(TARGET_UID_KEY, 0L);

		if (target_uid == 0L)
		{
			Toast.makeText(personalChatView.getContext(), R.string.im_str_chat_user_not_exist, Toast.LENGTH_SHORT).show();
			personalChatView.finish();
		}

		this.friendInfo = FriendInfoConverter.convert(CoreFactory.getCore(IImFriendCore.class).getFriendInfo(target_uid));
		CoreFactory.getCore(IImFriendCore.class).requestDetailUserInfo(target_uid);
		if (friendInfo == null)
		{
			friendInfo = new ImFriendInfo();
			friendInfo.id = target_uid;
		}

	}

	/**
	 * Chooses a path from the message text: image, voice or plain text. Media not yet uploaded is
	 * sent again through the core's upload path. Media already uploaded, and plain text, is
	 * written to the adapter and saved through saveMsgList, then sent as text. Plain text also
	 * goes through the base canSendMessage check.
	 */
	public void resendMessage(Im1v1MsgInfo info) {

		if (info != null) {

			Logger.i(logTag, "reSendMsg info=" + info.getSeqId());

			//是图片消息
			if (ImageMessageParser.isImageMessage(info.msgText)) {

				List<MediaFilter.MediaInfo> mediaList = ImageMessageParser.parseMediaInfo(info.msgText);
				// An image message whose media list parses as empty is not resent at all.
				if (!CollectionUtils.isEmpty(mediaList)) {
					//未上传
					if (!ImageMessageParser.isUploaded(mediaList.get(0).content)) {
						//重传
						messageCore.sendImageMsgWithPath(friendInfo.id, info, mediaList.get(0).content);
						personalChatView.getChatAdapter().notifyDataSetChanged();
					} else {
						//已上传
						//添加ui和db
						personalChatView.getChatAdapter().addOrUpdateMessage(info);
						CoreFactory.getCore(ISayHelloCore.class).saveMsgList(friendInfo.id, Collections.singletonList(info));
						// scrollToEnd is false, so a resend does not move the list.
						this.sendMessage(info.msgText, false);
					}
				}

			} else if (VoiceMessageDetector.isVoiceMessage(info.msgText)) {
				if (!Logger.isLogLevelAboveDebug())
					Logger.d(this, "im voice msg resend text = " + info.msgText);
				// sendType is set before the branch, so both the upload path and the text resend
				// use the updated message.
				info.sendType = 34;
				if (!VoiceMessageDetector.isVoiceUploaded(info.msgText)) {
					messageCore.sendVoiceMsg(friendInfo.id, info);

				} else {
					personalChatView.getChatAdapter().addOrUpdateMessage(info);
					CoreFactory.getCore(ISayHelloCore.class).saveMsgList(friendInfo.id, Collections.singletonList(info));
					this.sendMessage(info.msgText, false);
				}
				personalChatView.getChatAdapter().notifyDataSetChanged();
			} else {
				personalChatView.getChatAdapter().addOrUpdateMessage(info);
				CoreFactory.getCore(ISayHelloCore.class).saveMsgList(friendInfo.id, Collections.singletonList(info));
				this.canSendMessage(info.msgText);
			}

		}

	}

	@Override
	public void onMediaSelected(String largePath, MediaFilter.MediaInfo mediaInfo) {
		if (!Logger.isLogLevelAboveDebug())
			Logger.d(this, "xm -- queryImageMessage paths  " + largePath + " mediaInfo " + mediaInfo);

		ImNavigationUtils.toPhotoViewPager(personalChatView.getContext(),
				friendInfo.id,
				0,
				HttpsUrlHelpers.toHttpsUrl(largePath),
				1,
				personalChatView.getChatAdapter().getCount(),
				mediaInfo);
	}

	@Override
	public void onTextChanged(String path) {
		if (CollectionUtils.isEmpty(path)) {
			Logger.w(this, "personal handleImageMessage path is NULL");
			return;
		}
		CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "SendFriendMessage");
		Im1v1MsgInfo info = ICoreManagerBase.getCore(ISayHelloCore.class).sendImageMsg(friendInfo.id, path);
		if (info == null) {
			Toast.makeText(personalChatView.getContext(), R.string.im_send_msg_param_invalid, Toast.LENGTH_SHORT).show();
		} else {

			// Clears the animated and isopen flags on every listed message before the new item is
			// added, so no voice item is left marked as playing.
			for (int i = 0; i < personalChatView.getChatAdapter().getCount(); i++) {
				if (personalChatView.getChatAdapter().getMessages().get(i).animated) {
					personalChatView.getChatAdapter().getMessages().get(i).animated = false;
				}
				if (personalChatView.getChatAdapter().getMessages().get(i).isopen) {
					personalChatView.getChatAdapter().getMessages().get(i).isopen = false;
				}
			}

			personalChatView.getChatAdapter().addOrUpdateMessage(info);

			// Scrolling to getCount(), one past the last index, brings the newly added item into
			// view.
			personalChatView.scrollToPosition(personalChatView.getChatAdapter().getCount());

		}
	}

	@Override
	public ImMsgInfo buildMessage(MediaFilter.MediaInfo mediaInfo) {
		return this.createMediaMessage(mediaInfo);
	}

	@Override
	public void onMessageSent(ImMsgInfo info, String text) {
		this.sendMessageInfo((Im1v1MsgInfo) info, text);
	}

	@Override
	public void onMessageClick(ImMsgInfo index, int count) {
		this.queryMessagesFrom((Im1v1MsgInfo) index, count);
	}

	/**
	 * recUrl is passed as the image path to sendImageMsgWithPath, and the adapter is redrawn
	 * afterwards.
	 */
	public void sendMessageInfo(Im1v1MsgInfo info, String recUrl) {
		ICoreManagerBase.getCore(ISayHelloCore.class).sendImageMsgWithPath(friendInfo.id, info, recUrl);
		personalChatView.getChatAdapter().notifyDataSetChanged();
	}

	@Override
	public boolean canSendVoice() {
		return true;
	}

	/**
	 * Returns true, and so blocks the send in sendMessage, only when relationShipType is 2 and the
	 * user's receive-say-hello setting is off. The clickable span runs from character 18 to the
	 * end of the tips text. Tapping it asks the core to turn the setting on, tagged with
	 * sayHelloTaskId.
	 */
	public boolean checkSayHelloSwitch() {
		boolean showTips = false;
		if (relationShipType == 2 && !CoreFactory.getCore(IMineMessageCore.class).getUserMsgSetting("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH")) {
			showTips = true;
			String tips="打招呼功能被你关闭了哦,需要开启吗?开启>>";
			ToastMaker.makeSpanToast((Activity) personalChatView.getContext(),tips,18,tips.length(), new SpanClickCallback() {
				@Override
				public boolean onClick(View view) {
				    // Casting the current millisecond time to int gives the request a tag that
				    // onUpdateUserMsgSettingState compares against.
				    sayHelloTaskId = (int) System.currentTimeMillis();
					CoreFactory.getCore(IMineMessageCore.class)
							.setUserMsgSetting(sayHelloTaskId, "RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", true);
					return true;
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(personalChatView.getContext().getResources().getColor(2131427372));
					ds.setUnderlineText(false);
				}
			});
		}
		return showTips;
	}

	@Override
	public void onStart() {
		Im1v1MsgInfo msgInfo = ICoreManagerBase.getCore(ISayHelloCore.class).startVoiceRecord(friendInfo.id);
		if (!Logger.isLogLevelAboveDebug())
			Logger.d(logTag, "xm --msgInfo  " + msgInfo);
		personalChatView.getChatAdapter().getMessages().add(msgInfo);
		personalChatView.scrollToPosition(personalChatView.getChatAdapter().getCount());
		personalChatView.getChatAdapter().notifyDataSetChanged();
	}

	@Override
	public void onVisibilityChanged(boolean  visible) {
		// visible is the button's isCanceling (drop the clip); stopVoiceRecord's flag means send it.
		ICoreManagerBase.getCore(ISayHelloCore.class).stopVoiceRecord(friendInfo.id, !visible);
	}

	public Im1v1MsgInfo createMediaMessage(MediaFilter.MediaInfo mediaInfo) {
		// Sends the media content as a text message with type 257 and a false flag. The core's
		// return value is the message the caller displays.
		return messageCore.sendTextMsgWithType(friendInfo.id,
				mediaInfo.content,
				257,
				false);
	}



	/**
	 * Deletes one message from the core store. The adapter is not updated here.
	 */
	public void deleteMessage(long uid, Im1v1MsgInfo imInfo) {
		CoreFactory.getCore(ISayHelloCore.class).deleteMsg(uid, imInfo);
	}


	/**
	 * Deletes every stored message for the given uid through the core.
	 */
	public void removeMessage(long uid) {
		CoreFactory.getCore(ISayHelloCore.class).deleteAllMsgs(uid);
	}

	/**
	 * A followed peer shows the concern control. Otherwise the control is hidden and the peer's id
	 * is sent to ICommonConcernCore.addConcern.
	 */
	public void refreshConcernState() {
		List<Long> uids = new ArrayList<Long>();
		if(friendInfo!=null){
			uids.add(friendInfo.id);
			if(CoreFactory.getCore(ISubscribeCore.class).isFollowing(friendInfo.id)){
				personalChatView.setConcernVisible(true);
			}else{
				personalChatView.setConcernVisible(false);
				CoreFactory.getCore(ICommonConcernCore.class).addConcern(uids);
			}
		}
	}


	/**
	 * 查询指定消息前的消息
	 *
	 * @param index 从指定index以前查询消息,如果为null,查询最近消息
	 * @param count 条数
	 */
	public void queryMessagesFrom(Im1v1MsgInfo index, int count) {
		// Pages older messages using the anchor's timeStamp and seqId.
		if (index != null) {
			CoreFactory.getCore(ISayHelloCore.class).queryMsgByIndex(friendInfo.id, index.timeStamp, index.seqId, count);
		} else {
			CoreFactory.getCore(ISayHelloCore.class).queryMsgByIndex(friendInfo.id, -1L, 0L, count);
		}
	}


	/**
	 * Returns true, blocking the send, only while inBlackList is set. The clickable span starts at
	 * character 17. Tapping it asks to remove friendInfo.id from the blacklist; the stream
	 * subscribed in subscribeEvents and onDelFromBackListNotify clear the flag.
	 */
	public boolean checkBlackListPrompt(long buddyId) {
		boolean showTips = false;
		if (inBlackList) {
			showTips = true;
			String tips = "对方已经被你拉黑,无法发送消息哦.解除拉黑>>";
			ToastMaker.makeSpanToast((Activity) personalChatView.getContext(), tips, 17, tips.length(), new SpanClickCallback() {
				@Override
				public boolean onClick(View view) {
					List<Long> userIds = new ArrayList<Long>();
					userIds.add(friendInfo.id);
					blackListTaskId = (int) TaskIDUtil.getInstance().generateTaskId();
					CoreFactory.getCore(IImBlackListCore.class).removeFromBlackList(userIds, blackListTaskId);
					return true;
				}

				@Override
				public void updateDrawState(TextPaint ds) {
					ds.setColor(personalChatView.getContext().getResources().getColor(2131427372));
					ds.setUnderlineText(false);
				}

			});
		}

		return showTips;
	}

	@Override
	public boolean canSendMessage(String text) {
		if (super.canSendMessage(text)) {
			sendMessage(text, true);
			return true;
		}
		return false;
	}

	/**
	 * The say-hello check runs before the blacklist check, and either one drops the text after
	 * showing its toast. Otherwise the first send to a peer with no flagsById entry gets a newline
	 * and the msg-from string appended, and false is recorded for that id. Sending "hi" then "ok"
	 * sends "hi\n" plus that string, then just "ok".
	 */
	public void sendMessage(String text, boolean scrollToEnd) {
		if (checkSayHelloSwitch()) {
			Logger.i(logTag, "[sendMessage] show open say hello switch");
		} else if (friendInfo != null && checkBlackListPrompt(friendInfo.id)) {
			Logger.i(logTag, "[sendMessage] show black list switch");
			CoreFactory.getCore(IHiidoStatisticCore.class).reportEventWithCode(LoginUtil.getLoginUid(), "52601", "0004");
		} else {
			//Hiido 发消息
			CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "SendFriendMessage");

			String sendStr = text;
			// flagsById.get returns null only when there is no entry, so the suffix is added once
			// for each peer id stored in the map.
			if (friendInfo != null && flagsById != null && flagsById.get(friendInfo.id) == null) {
				flagsById.put(friendInfo.id, false);
				sendStr = sendStr + "\n" + personalChatView.getContext().getString(R.string.im_str_msg_from);
			}
			if (friendInfo != null) {
				Im1v1MsgInfo info = messageCore.sendTextMsg(friendInfo.id, sendStr);
				personalChatView.getChatAdapter().addOrUpdateMessage(info);
			}
			if (scrollToEnd) {
				personalChatView.scrollToPosition(personalChatView.getChatAdapter().getCount());
			}

		}
	}


	/**
	 * Sends an image message that was already built, with no say-hello or blacklist check. The
	 * first-message suffix is written into info.msgText itself before the message goes to the
	 * server.
	 */
	public void appendSentMessage(Im1v1MsgInfo info) {

		//Hiido 发消息
		CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "SendFriendMessage");
		String sendStr = info.msgText;
		if (flagsById != null && flagsById.get(friendInfo.id) == null) {
			flagsById.put(friendInfo.id, false);
			sendStr = sendStr + "\n" + personalChatView.getContext().getString(R.string.im_str_msg_from);
			info.msgText = sendStr;
		}

		messageCore.sendImageMsgToServer(friendInfo.id, info);
		personalChatView.scrollToPosition(personalChatView.getChatAdapter().getCount());
		personalChatView.getChatAdapter().notifyDataSetChanged();

	}

	/**
	 * Clears the blacklist flag only when the batch contains the current peer. The toast is shown
	 * whenever the screen is in the foreground, even if the batch did not include this peer.
	 */
	public void onDelBlackListBatchRes(final List<Long> userIds) {

		if (!Logger.isLogLevelAboveDebug()) {
			Logger.d(logTag, "onImDelBlackListBatchRes");
		}

		for (long uid : userIds) {
			if (uid == friendInfo.id) {
				inBlackList = false;
				personalChatView.getChatAdapter().setBlacklisted(false);
			}
		}

		if (isForeground) {
			personalChatView.toast("已解除对ta的拉黑,可以聊天啦");
		}

	}

	/**
	 * Only result 200 for the current peer clears the flag. Other results are only logged.
	 */
	@CoreEvent(clientClass = IImBlackListClient.class)
	public void onDelFromBackListNotify(long buddyId, int result) {

		Logger.i(logTag, " onDelFromBackListNotify targetUid=" + buddyId + ",code=" + result);

		if (result == 200 && friendInfo != null && buddyId == friendInfo.id) {
			inBlackList = false;
			personalChatView.getChatAdapter().setBlacklisted(false);
		}

	}

	/**
	 * On 200 the peer is marked blacklisted and the screen closes. Any other result for this peer
	 * marks it not blacklisted and shows a failure toast.
	 */
	@CoreEvent(clientClass = IImBlackListClient.class)
	public void onMoveBuddyToBackListNotify(long buddyId, int result) {
		if (friendInfo != null && friendInfo.id == buddyId) {
			if (result == 200) {
				inBlackList = true;
				personalChatView.getChatAdapter().setBlacklisted(true);
				if (!Logger.isLogLevelAboveDebug()) {
					Logger.d(this, "onMoveBuddyToBackListNotify OK");
				}
				// Uses the application context, because the activity finishes on the next line.
				Toast.makeText(ICoreManagerBase.appContext, "已添加到黑名单，可到设置页面管理", Toast.LENGTH_SHORT).show();
				personalChatView.finish();
			} else {
				personalChatView.getChatAdapter().setBlacklisted(false);
				Logger.w(this, "onMoveBuddyToBackListNotify Fail");
				Toast.makeText(ICoreManagerBase.appContext, "拉黑失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Answers the checkIsInBlackList request from initData. Results other than 200 leave
	 * inBlackList unchanged.
	 */
	@CoreEvent(clientClass = IImBlackListClient.class)
	public void onIsInBlackListRes(int result, int operatorCode, long uid, boolean isInBlackList) {
		if (friendInfo != null && friendInfo.id == uid && result == 200) {
			inBlackList = isInBlackList;
			personalChatView.getChatAdapter().setBlacklisted(inBlackList);
		}
	}

	/**
	 * Live status is true only when the map has a non-null entry for the peer and the peer is
	 * neither Offline nor Invisible. A peer missing from the map, or an empty map, changes
	 * nothing.
	 */
	@CoreEvent(clientClass = IDirectSeedingRoomStatusClient.class)
	public void onImGetUserLinkStateRes(long uid, long peerId, Map<Long, DirectSeedingRoomStatusInfo> userLinkState, String urlPrefix)
	{
		Logger.i(logTag, "onImGetUserLinkStateRes userLinkState");
		if (!CollectionUtils.isEmpty(userLinkState))
		{
			if (friendInfo != null && userLinkState.containsKey(friendInfo.id))
			{
				DirectSeedingRoomStatusInfo linkStateInfo = userLinkState.get(friendInfo.id);
				// Computed only for the log line below; the branch repeats the same test directly.
				boolean status = friendInfo.onlineStatus == UserInfo.OnlineState.Offline ? false : friendInfo.onlineStatus == UserInfo.OnlineState.Invisible ? false : true;
				Logger.i(logTag, "onImGetUserLinkStateRes onlineStatus=" + status);
				if (linkStateInfo != null && friendInfo.onlineStatus != UserInfo.OnlineState.Offline
						&& friendInfo.onlineStatus != UserInfo.OnlineState.Invisible)
				{
					updateLiveStatus(true, linkStateInfo);
				}
				else
				{
					updateLiveStatus(false, linkStateInfo);
				}
			}
		}
	}

	/**
	 * Posts to the view's handler so the work runs on its thread. It does nothing if the handler
	 * is null.
	 */
	@CoreEvent(clientClass = IProfileClient.class)
	public void onJsCallBackPhoneBindState(int result, final String uid) {
		if (personalChatView.getHandler() != null) {
			personalChatView.getHandler().post(new Runnable() {
				@Override
				public void run() {
					//是否需要重发暂存消息
					boolean needResend = false;
					//绑定成功
					if (result == 0 && String.valueOf(LoginUtil.getLoginUid()).equals(uid)) {
						Logger.i(logTag, "onJsCallBackPhoneBindState");
						lastPromptInfo = Pair.create(4, System.currentTimeMillis());
						needResend = true;
					}
					//需要重发
					if (needResend && pendingResendMsg != null) {
						//重发消息
						resendMessage(pendingResendMsg);
					}
				}
			});
		}
	}


	/**
	 * Acts only on a successful reply (0) for the logged-in user, whose task id matches
	 * sayHelloTaskId, while relationShipType is 2. Saving the cached setting as true lets the next
	 * checkSayHelloSwitch pass.
	 */
	@CoreEvent(clientClass = IMineMessageClient.class)
	public void onUpdateUserMsgSettingState(int taskId, final long uid, int result)
	{
		Logger.i(this, "[onUpdateUserMsgSettingState] taskId=" + taskId + ", uid=" + uid + ", resCode=" + result);
		if (uid == LoginUtil.getLoginUid() && result == 0 && taskId == sayHelloTaskId && relationShipType == 2)
		{
			ToastMaker.makeText(personalChatView.getContext(), "已开启打招呼功能,可以跟ta聊天哦", Toast.LENGTH_SHORT).show();
			//更新用户设置缓存
			CoreFactory.getCore(IMineMessageCore.class).saveUserMsgSetting("RECEIVE_SAY_HELLO_MSG_SETTING_SWITCH", true);
		}
	}

	/**
	 * Maps the server's relation byte to a local code: 0 gives 1, 10 gives 3, 11 gives 2, and any
	 * other value gives 5. For example, 11 becomes 2, which disables actions and turns on the
	 * say-hello check.
	 */
	public int convertRelationType(int value) {
		int ret;
		switch (value) {
			case 0:
				ret = 1;
				break;
			case 10:
				ret = 3;
				break;
			case 11:
				ret = 2;
				break;
			default:
				ret = 5;
				break;
		}
		return ret;
	}

	@CoreEvent(clientClass = IImFriendClient.class)
	public void queryChatRelationShipResp(Map<Long, Byte> relationMap)
	{
		// Map entries for other uids are ignored. The Byte value is unboxed into
		// convertRelationType's int parameter.
		if (relationMap.containsKey(friendInfo.id)) {
			relationShipType = convertRelationType(relationMap.get(friendInfo.id));
			if (relationShipType == 3) {
				//显示提示
				showTipsOnce();
			}
			applyRelationShipView(relationShipType);
			Logger.i(logTag, "initPersonalRelationShipType mRelationShipType=" + relationShipType);
		}
	}


	@CoreEvent(clientClass = IImFriendClient.class)
	public void updateFriendRemarkInfo(long uid, String remarkName) {
		// Updates the title only for the current peer. An empty remark falls back to the nickname.
		if (uid != friendInfo.id) {
			return;
		}
		if (!CollectionUtils.isEmpty(remarkName)) {
			personalChatView.setTitleText(remarkName);
		} else {
			personalChatView.setTitleText(friendInfo.nickName);
		}
	}

	@Override
	@CoreEvent(clientClass = IImFriendClient.class)
	public void onDeleteFriendNotify(long friendUid, CoreError error)
	{
		if(!Logger.isLogLevelAboveVerbose())
			Logger.v(logTag, "onDeleteFriendNotify  friendUid" + friendUid);
		// Closes the screen only on an error-free notification for the current, non-zero peer id.
		if (error == null && friendUid != 0 && friendInfo!= null &&friendInfo.id == friendUid)
		{
			personalChatView.finish();
		}
	}

	@CoreEvent(clientClass = IImFriendClient.class)
	public void onFriendOnlineStatusChangedNotify(long uid, UserInfo.OnlineState onlineState)
	{
		// Going Offline or Invisible hides the header and clears the inherited living flag. Other
		// states only update friendInfo.onlineStatus.
		if (friendInfo!=null&&friendInfo.id == uid)
		{
			friendInfo.onlineStatus = onlineState;
			if (friendInfo.onlineStatus == UserInfo.OnlineState.Offline || friendInfo.onlineStatus == UserInfo.OnlineState.Invisible)
			{
				personalChatView.setHeaderVisible(false);
				super.living = false;
			}
		}
	}

	@CoreEvent(clientClass = IReportClient.class)
	public void onChatSettingGetScreenShot(String reportContent)
	{
		// Captures the current activity's screen and uploads it with the report content.
		Logger.i(this, "[onChatSettingGetScreenShot] contextTag=" + reportContent);
		String path = ReportScreenShot.getScreenShotPath((Activity) personalChatView.getContext());
		ICoreManagerBase.getCore(IReportCore.class).uploadScreenShot(reportContent, path);
	}

	@CoreEvent(clientClass = ICommonConcernClient.class)
	public void onReceiveLbsTimeResp(Map<Long, LbsTime> map) {
		// Shows "province·city" only when the entry for the peer is non-null and both parts are
		// non-empty.
		if (!CollectionUtils.isEmpty(map) && friendInfo != null && map.containsKey(friendInfo.id)) {
			LbsTime lbsTime = map.get(friendInfo.id);
			if (lbsTime != null) {
				if (!CollectionUtils.isEmpty(lbsTime.province) && !CollectionUtils.isEmpty(lbsTime.city)) {
					String lbsStr = lbsTime.province + "·" + lbsTime.city;
					personalChatView.setLocation(lbsStr);
				}
			}
		}
	}

	/**录音过程出现异常，将消息删除*/
	void onRecordError(long uid, Im1v1MsgInfo imMessage){
		// Removes the placeholder added by onStart, matched through the list's remove(Object).
		if(imMessage!=null){
			personalChatView.getChatAdapter().getMessages().remove(imMessage);
			personalChatView.getChatAdapter().notifyDataSetChanged();
		}
	}

	/**录音时长过短，将消息从列表中删除*/
	private void onRecordTooShort(long uid, Im1v1MsgInfo imMessage) {
		// Shows the too-short toast, then removes the placeholder the same way as onRecordError.
		if (imMessage != null) {
			if(!Logger.isLogLevelAboveVerbose())
				Logger.v(logTag, "xm -- onRecordTooShort ");
			ToastUtil.show(personalChatView.getContext(), personalChatView.getContext().getResources().getString(R.string.im_str_short_say_btn));
			personalChatView.getChatAdapter().getMessages().remove(imMessage);
			personalChatView.getChatAdapter().notifyDataSetChanged();
		}
	}


	/**
	 * Stops the finished item's animation, scrolls to it, then auto-plays the next later message
	 * that is not sent by uid and whose readType is not 18. For [A finished, B mine, C readType
	 * 18, D peer], B and C are skipped and D plays. Nothing plays when no later item qualifies.
	 */
	private void onPlayVoiceStop(long uid, Im1v1MsgInfo imMessage) {
		if (imMessage == null || personalChatView.getChatAdapter().getMessages() == null)
			return;

		List<Im1v1MsgInfo> voiceMsgs = personalChatView.getChatAdapter().getMessages();
		int index = voiceMsgs.indexOf(imMessage);
		// Returns early when the message is not in the list, so the indexOf calls below cannot
		// return -1.
		if (index < 0 || index >= voiceMsgs.size())
			return;

		if(!Logger.isLogLevelAboveVerbose())
			Logger.v(logTag, "xm -- onPlayVoiceStop ");

		personalChatView.getChatAdapter().getMessages().get(personalChatView.getChatAdapter().getMessages().indexOf(imMessage)).animated = false;
		personalChatView.getChatAdapter().getMessages().get(personalChatView.getChatAdapter().getMessages().indexOf(imMessage)).isopen = false;

		personalChatView.scrollToPosition(personalChatView.getChatAdapter().getMessages().indexOf(imMessage));
		if(personalChatView.getChatAdapter().getMessages().indexOf(imMessage) < personalChatView.getChatAdapter().getMessages().size()){
			for (int i = personalChatView.getChatAdapter().getMessages().indexOf(imMessage) + 1; i < personalChatView.getChatAdapter().getMessages().size(); i++) {

				if(((Im1v1MsgInfo) personalChatView.getChatAdapter().getItem(i)).readType != 18 && !((Im1v1MsgInfo) personalChatView.getChatAdapter().getItem(i)).isSendByMe(uid)){
					personalChatView.getChatAdapter().getMessages().get(i).animated = true;
					ICoreManagerBase.getCore(ISayHelloCore.class).playVoice(uid, personalChatView.getChatAdapter().getMessages().get(i));
					break;
				}
			}
		}
		personalChatView.getChatAdapter().notifyDataSetChanged();
	}

	@CoreEvent(clientClass = IImFriendClient.class)
	public void onRespImDetailUserInfo(ImFriendInfo imFriendInfo)
	{
		// Replaces friendInfo only for the current peer. The title prefers a non-empty reserve1
		// over the nickname, and the adapter receives the new info.
		if (imFriendInfo.id == friendInfo.id)
		{
			if (!Logger.isLogLevelAboveDebug())
				Logger.d("devtrace", "userId = " + imFriendInfo.id + "; ImFriendInfo = " + imFriendInfo);
			friendInfo = imFriendInfo;
			if(friendInfo.reserve1 != null && !friendInfo.reserve1.equals("")){
				personalChatView.setTitleText(friendInfo.reserve1);
			}else{
				personalChatView.setTitleText(friendInfo.nickName);
			}
			personalChatView.getChatAdapter().addFriendInfo(imFriendInfo);
		}
	}

	/**
	 * Picks the sync result whose getSyncTime equals the peer id, and prepends its messages. A
	 * last message sent by the peer upgrades the relationship. A last message of type 11
	 * increments unrepliedCount, which starts a day check once it reaches 5.
	 */
	public void onMessageListLoaded(List<ImMsgSyncResult> syncResults, boolean hasMore) {

		if (syncResults == null || syncResults.size() == 0) {
			return;
		}
		if (friendInfo == null) {
			return;
		}
		List<Im1v1MsgInfo> msgList = null;
		for (int i = 0; i < syncResults.size(); i++) {
			if (syncResults.get(i).getSyncTime() == friendInfo.id) {
				msgList = syncResults.get(i).getMsgList();
				break;
			}
		}
		if (CollectionUtils.size(msgList) > 0) {
			if (!Logger.isLogLevelAboveDebug()) {
				for (Im1v1MsgInfo im : msgList) {
					Logger.d("devtrace", "msgInfo sendUid = " + im.sendUid + "; isSend = " + im.isSend + " timeStamp = " + im.getTimeStamp() + "msgType = " + im.msgType);
				}
			}
			if (msgList.get(msgList.size() - 1).sendUid == friendInfo.id) {
				//如果最后一条消息是对方发的，
				upgradeRelationType();//升级关系

			}
			personalChatView.getChatAdapter().prependMessages(msgList);
			personalChatView.scrollToBottomIfLast();
			Im1v1MsgInfo last = msgList.get(msgList.size() - 1);
			List<Im1v1MsgInfo> relationImInfoList = new ArrayList<>();
			if (last.msgType == 11) {
				//如果是打招呼消息
				unrepliedCount++;
				int size = personalChatView.getChatAdapter().getCount();
				// Needs at least 5 counted type-11 messages, a last message not sent by me, and at
				// least 5 adapter items. With 12 items, the last message is compared with the one
				// at index 7.
				if (unrepliedCount >= 5 && !last.isSend && size >= 5 && personalChatView.getChatAdapter().getMessages() != null) {
					//累计至少5条未回复的消息
					long dateSent = last.timeStamp;
					long dateReceived = personalChatView.getChatAdapter().getMessages().get(size - 5).timeStamp;
					//最后一条与倒数第5条不在同一天
					if (!DateUtils.isSameDay(dateSent, dateReceived)) {
						// When the day differs, the marker JSON is written into reverse3, the
						// message is saved, and the counter is reset to 0. On the same day the
						// counter keeps growing.
						last.reverse3 = "{\"code\":1001}";
						relationImInfoList.add(last);
						ICoreManagerBase.getCore(ISayHelloCore.class).saveMsgList(friendInfo.id, relationImInfoList);
						//重置统计
						unrepliedCount = 0;
					}
				}
			}
		}

	}

	/**
	 * Moves only from 2 to 3 and refreshes the view. The reply tip is shown only when the peer is
	 * not already a friend.
	 */
	public void upgradeRelationType()
	{
		if (relationShipType == 2)
		{
			relationShipType = 3;
			applyRelationShipView(relationShipType);

			//只有非互相关注才需要更新
			if (friendInfo != null && !CoreFactory.getCore(IImFriendCore.class).isFriend(friendInfo.id))
			{
				showTipsOnce();
			}

		}
	}

	/**
	 * Codes 1, 3, 4 and 6 enable actions, with 4 and 6 also showing or hiding the avatar. Codes 2
	 * and 5 disable actions. Any other code is stored as 5 in relationShipType, whatever the
	 * caller passed in.
	 */
	public void applyRelationShipView(int type)
	{
		switch (type)
		{
			case 1:
				personalChatView.setActionsEnabled(true);
				break;
			case 3:
				personalChatView.setActionsEnabled(true);
				break;
			case 4:
				personalChatView.setActionsEnabled(true);
				personalChatView.setAvatarVisibility(View.VISIBLE);
				break;
			case 6:
				personalChatView.setActionsEnabled(true);
				personalChatView.setAvatarVisibility(View.GONE);
				break;
			case 2:
			case 5:
				personalChatView.setActionsEnabled(false);
				break;
			default://未知类型按5处理
				relationShipType = 5;
				personalChatView.setActionsEnabled(false);
				break;
		}
	}

	private void showTipsOnce()
	{
		// The key's presence means a tip is pending. Removing it after showing makes the tip
		// one-shot, until onSendMsgResult stores the key again.
		if (PrefHelper.getInstance().contains(showTipsKey))
		{
			personalChatView.showReplyTipPopup();
			PrefHelper.getInstance().remove(showTipsKey);
		}
	}


	/**
	 * 是当前聊天对象时刷新列表.
	 */
	private void refreshIfSameUser(long usrId)
	{
		if (usrId == friendInfo.id)
		{
			personalChatView.getChatAdapter().notifyDataSetChanged();
		}
	}

	/**消息列表中的关联消息发生了变化 */
	private void onMsgTabNewMsgs(Im1v1HistoryEvent historyEvent){
		if(!Logger.isLogLevelAboveDebug())
			Logger.d(logTag, "[onNotifyMsgTabNewMsgs] msgs=" + historyEvent);
		if(historyEvent!=null){
			if(friendInfo!=null && friendInfo.id == historyEvent.getPeerId()){
				List<Im1v1MsgInfo> reverse3Changes = historyEvent.getMessages();
				List<Im1v1MsgInfo> messageList = personalChatView.getChatAdapter().getMessages();

				int nc = 0;
				for(Im1v1MsgInfo newMsg: reverse3Changes){

					if(!StringUtils.isEmpty(newMsg.reverse3)){

						for(Im1v1MsgInfo msg: messageList){

							if(newMsg.getSeqId() == msg.getSeqId()){
								msg.reverse3 = newMsg.reverse3;
								nc++;
							}
						}
					}
				}
				if(nc>0){
					personalChatView.getChatAdapter().setMessages(messageList);
				}
			}
		}
	}

	/**收到新消息 */
	private void onOtherSendMsg(Im1v1MsgInfo imInfo){
		if (!Logger.isLogLevelAboveDebug())
			Logger.d(logTag, "chating uid:" + friendInfo.id + " onSendMsg info.content = " + imInfo);

		// Only messages of this conversation (peerUid is the friend) are appended here.
		if (friendInfo.id == imInfo.peerUid)
		{
			personalChatView.getChatAdapter().addOrUpdateMessage(imInfo);
			// Scrolling to the item count brings the newly added message into view.
			personalChatView.scrollToPosition(personalChatView.getChatAdapter().getCount());
		}
	}

	/**图片发送进度 */
	private void onSendImageProgress(Im1v1MsgInfo imInfo){
		if (!Logger.isLogLevelAboveDebug())
			Logger.d(logTag, "chating uid:" + friendInfo.id + " onSendImageProgress info = " + imInfo);
		// Progress messages are appended only when peerUid equals the friend id.
		if (friendInfo.id == imInfo.peerUid) {
			personalChatView.getChatAdapter().addOrUpdateMessage(imInfo);
		}
	}

	/**图片发送失败 */
	private void onSendImageError(String path, Im1v1MsgInfo imInfo){
		if (!Logger.isLogLevelAboveDebug())
			Logger.d(logTag, "chating uid:" + friendInfo.id + " onSendImageError info = " + imInfo);
		if (imInfo != null && friendInfo.id == imInfo.peerUid) {
			if (!CollectionUtils.isEmpty(path)) {
				messages.put(path, imInfo);
			}
			personalChatView.getChatAdapter().addOrUpdateMessage(imInfo);
		}
	}

	/**语音发送失败 */
	private void onSendVoiceError(long uid, Im1v1MsgInfo msgInfo){
		if (msgInfo != null && msgInfo.globSeqid == 0) {
			Toast.makeText(personalChatView.getContext(), personalChatView.getContext().getString(R.string.im_str_im_voice_not_exit), Toast.LENGTH_SHORT).show();
		}
		personalChatView.getChatAdapter().notifyDataSetChanged();
	}

	/**查询消息返回 */
	private void onQueryMsgByIndex(long buddyId, List<Im1v1MsgInfo> msgInfos, long timestamp){
		if (!Logger.isLogLevelAboveDebug())
			Logger.d(logTag, "buddyId = " + buddyId + ";success");
		if (buddyId == friendInfo.id && msgInfos != null && msgInfos.size() > 0) {
			if (!Logger.isLogLevelAboveDebug())
				Logger.d(logTag, "buddyId = " + buddyId + " size= " + msgInfos.size());
			int dbMsgCount = msgInfos.size();
			personalChatView.getChatAdapter().appendMessages(msgInfos);

			if (dbMsgCount >= 5 && !hasSentMessage) {
				//本地返回5条以上消息且最后一条是未回复的打招呼消息
				int index = dbMsgCount - 1;
				Im1v1MsgInfo info = msgInfos.get(index);
				if (info != null && info.msgType == 11 && !info.isSend) {
					Logger.i(this, "[lq] onQueryMsgByIndex 5次没回复触发逻辑");
					List<Im1v1MsgInfo> imChangeList = new ArrayList<>();
					info.reverse3 = "{\"code\":1001}";
					imChangeList.add(info);
					ICoreManagerBase.getCore(ISayHelloCore.class).saveMsgList(friendInfo.id, imChangeList);
					unrepliedCount = 0;
				}
			}
			if (!Logger.isLogLevelAboveDebug())
				Logger.d(this, "size is same=" + (personalChatView.getChatAdapter().getCount() == msgInfos.size()));
			if (firstLoad) {
				// Only the first page scrolls. With a 20-message page, the list scrolls to
				// position 20.
				personalChatView.scrollToPosition(msgInfos.size());
				personalChatView.onRefreshCompleted(false, msgInfos, timestamp);
				firstLoad = false;
			} else {
				personalChatView.onRefreshCompleted(false, msgInfos, timestamp);
			}

		} else {  //没有更多消息
			personalChatView.onRefreshCompleted(true, msgInfos, timestamp);
		}
	}

	@Override
	@CoreEvent(clientClass = IMineMessageClient.class)
	public void onQuerySecureWap(int code) {
		if(!Logger.isLogLevelAboveVerbose())
			Logger.v(logTag, "onQuerySecureWap resultCode " + code + " getScroll() " + super.scroll);

		if (!super.scroll) {
			personalChatView.getChatAdapter().notifyDataSetChanged();
		}
	}

}
