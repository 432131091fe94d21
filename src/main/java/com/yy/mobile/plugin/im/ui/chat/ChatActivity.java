/*
 * Runs a generic chat screen. It builds the message list and the text, emoticon, picture and
 * hold-to-talk voice inputs, and sends user actions to an ImChatPresenter. It also exposes
 * ChatView methods for updates from outside: adapter refreshes, history results, connection state
 * and channel state. The presenter must be attached after onCreate has set the layout and before
 * onResume, because both view setup and resume call into it. The unread-message jump is spread
 * across the button click, the history callback and the scroll-idle callback, which share
 * scrollingUnreadState and navigateTargetIndex. The input mode lives in isVoiceMode and
 * voicePanelHidden, which the keyboard, emoticon, voice and arrow buttons switch between.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImLoginClient;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.ISayHelloCore;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.RichTextSpan;
import com.yy.mobile.richtext.RichTextCallbacks;
import com.yy.mobile.richtext.TicketTextParser;
import com.yy.mobile.richtext.ChannelLinkParser;
import com.yy.mobile.richtext.media.MediaFilter;
import com.yy.mobile.richtext.media.VoiceMessageDetector;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.ui.notify.NotifyHelper;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.OkDialog;
import com.yy.mobile.ui.utils.dialog.OkDialogListener;
import com.yy.mobile.ui.utils.dialog.VoiceDialog;
import com.yy.mobile.ui.widget.ImTouchVoiceButton;
import com.yy.mobile.ui.widget.MarqueeTextView;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.BackHandler;
import com.yy.mobile.ui.widget.ToastUtil;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.ui.widget.emoticons.EmoticonPanel;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.PhotoPickerApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明： 聊天界面
 */
public abstract class ChatActivity<T extends ImMsgInfo> extends BaseActivity implements ChatView<T> {

    private static final int VOICE_STATE_IDLE = 0;
    private static final int VOICE_STATE_RECORDING = 1;
    private static final int VOICE_STATE_CANCELING = 2;
    private static final int VOICE_MAX_SECONDS_HINT = 13;
    /**
     * Created in findViews and set back to null in onDestroy, which is why the scroll callbacks
     * check it for null before use.
     */
    protected ChatAdapter<T> chatAdapter;
    protected SimpleTitleBar titleBar;
    protected PullToRefreshListView chatList;
    protected ListView listView;
    protected IImFriendCore friendCore = CoreFactory.getCore(IImFriendCore.class);
    public TextView connectStatusText;
    protected Button navigateUnreadBtn;
    protected ImFriendInfo friendInfo;
    protected View imageBtn;
    protected Button voiceBtn;
    View loadingView;
    protected RelativeLayout channelIndicateLayout;
    MarqueeTextView channelIndicateText;
    ProgressBar loadingProgress;
    TextView loadingText;
    TextView officialMsgNotice;
    protected int unreadNavigatePosition = -1;
    protected Map<String, T> messageCache = new HashMap<>();
    protected DialogLinkManager dialogLinkManager;

    /**
     * Stores the presenter first and only then builds the views, because initViews calls the
     * presenter (loadMyUserInfo, canSendVoice). findViewById only works once onCreate has set the
     * layout, so this must run after onCreate.
     */
    public void attachPresenter(ImChatPresenter<T> presenter) {
        this.chatPresenter = presenter;
        this.dialogLinkManager = getDialogLinkManager();
        initViews();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are found and wired later, when attachPresenter
        // calls initViews.
        setContentView(R.layout.im_activity_chat);
    }

    @Override
    public boolean isChatActive() {
        return super.isActivityAlive();
    }

    @Override
    public void scrollToPosition(int position) {
        this.listView.setSelection(position);
    }

    @Override
    public ChatAdapter<T> getChatAdapter() {
        return this.chatAdapter;
    }

    /**
     * On resume.
     */
    @Override
    protected void onResume() {
        // Resume re-arms the screen: it registers rich-text click handlers, clears pending chat
        // notifications, resets the scroll flag and syncs the voice entry and connection bar with
        // the current state.
        super.onResume();
        // Called on every resume. onPause disables the presenter's rich-text features, and
        // onDestroy unregisters all four feature listeners.
        registerRichTextListeners();
        // The broadcast and the notification cancel clear pending chat alerts once the chat is in
        // front; the id comes from NotifyHelper's shared counter.
        sendBroadcast(new Intent("com.yy.meplus.CLEAR_IM_MSG"));
        ((NotificationManager) getSystemService("notification")).cancel(NotifyHelper.getInstance().notificationId.get());
        this.chatPresenter.setScroll(false);
        updateVoiceEntry();
        // When checkNetToast returns false and the bar exists, the bar is shown with the
        // normal-connection text and isLoginMode is cleared. During a live session the channel
        // indicator is hidden so it does not stack under the bar.
        if (!checkNetToast() && this.internetStatusBar != null) {
            this.chatPresenter.isLoginMode = false;
            this.internetStatusBar.setVisibility(View.VISIBLE);
            if (this.connectStatusText != null) {
                this.connectStatusText.setText(R.string.im_internet_connect_normal);
            }
            if (this.chatPresenter.isLiving() && this.channelIndicateLayout != null) {
                this.channelIndicateLayout.setVisibility(View.GONE);
            }
        }
        // Input text can survive a pause, so the send button is given the same active look that
        // the text watcher applies for non-empty text, and the voice entry is hidden.
        if (this.chatPresenter.canSendVoice() && this.inputEditText != null && !TextUtils.isEmpty(this.inputEditText
                .getText().toString().trim())) {
            this.voiceViewContainer.setVisibility(View.GONE);
            this.sendBtn.setTextColor(getContext().getResources().getColor(604897559));
            this.sendBtn.setBackgroundResource(2130837562);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Rich-text features are switched off while the screen is not visible and are set up again
        // by registerRichTextListeners on the next resume.
        this.chatPresenter.disableRichTextFeatures();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch goes to the swipe detector first, so a right swipe can close the screen. The
        // value from super is still returned, so normal dispatch to child views is unchanged.
        this.backButtonHandler.handleTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the same four features that registerRichTextListeners registers, so
        // RichTextManager holds no callbacks into a destroyed activity.
        RichTextManager.getInstance().unregisterFeatureClickListener(RichTextManager.Feature.VOICE);
        RichTextManager.getInstance().unregisterFeatureClickListener(RichTextManager.Feature.IMAGE);
        RichTextManager.getInstance().unregisterFeatureClickListener(RichTextManager.Feature.CHANNELAIRTICKET);
        RichTextManager.getInstance().unregisterFeatureClickListener(RichTextManager.Feature.GROUPTICKET);
        // Passing null removes every pending post on the voice handler, including the per-second
        // timer and the one-second delayed recording start.
        this.voiceTimerHandler.removeCallbacksAndMessages(null);
        if (this.chatPresenter != null) {
            this.chatPresenter.release();
        }
        // Nulling the adapter makes any late scroll callback skip its work, because those
        // callbacks check chatAdapter for null.
        this.chatAdapter = null;
    }
    /**
     * Vertical gap in pixels kept above a message when scrolling it into view; set in initViews
     * from 13dp.
     */
    private int scrollOffsetPx;

    /**
     * Counts the list as at the top when the first visible position is 0 or 1 and the first
     * child's top is not above the list's own top. An empty list has no child, so it returns
     * false.
     */
    private boolean isListAtTop() {
        boolean reachTop = false;
        if (this.listView.getFirstVisiblePosition() <= 1) {
            View view = this.listView.getChildAt(0);
            if (view != null) {
                if (view.getTop() >= this.listView.getTop()) {
                    reachTop = true;
                }
            }
        }
        return reachTop;
    }

    /**
     * Set once the presenter reports there is no older history. It stops the scroll-idle handler
     * from requesting more and is never reset.
     */
    private boolean noMoreHistory = false;

    @Override
    public void onRefreshCompleted(boolean noMoreHistory, List<T> messageList, long hopeSize) {
        // Receives an older-history page. The loading row is hidden in both branches. Only when
        // the unread jump is waiting (state 1) does it compute where the first unread message now
        // sits and scroll there.
        if (noMoreHistory) {
            this.loadingView.setVisibility(View.INVISIBLE);
            this.noMoreHistory = true;
        } else {
            this.loadingView.setVisibility(View.INVISIBLE);
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("UnreadMsgNavi", "onRefreshCompleted mScrollingUnreadContinuous : " + scrollingUnreadState);
            }
            if (scrollingUnreadState == 1) {
                int actualSize = messageList == null ? 0 : messageList.size();
                // The unread click asked for |position| + 5 messages, so hopeSize - 5 of the new
                // rows lie above the target. Example: hopeSize 25 and 25 rows returned give offset
                // 25 - 20 = 5; if only 22 rows came back, the offset is 2.
                final int offset = actualSize - ((int) hopeSize - 5);
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug("UnreadMsgNavi", "onRefreshCompleted. hopeSize, actualSize, offset : " + "%d, %d, %d",
                            hopeSize, actualSize, offset);
                }
                navigateTargetIndex = offset;
                listView.smoothScrollToPositionFromTop(offset, scrollOffsetPx);
                // State 2 means a scroll toward the unread target is running. The idle handler
                // keeps correcting to navigateTargetIndex until onScroll reaches the last unread
                // message and clears it.
                scrollingUnreadState = 2;
            }
        }
    }

    /**
     * findViews runs first because every later step uses the views it finds. initPullToRefresh
     * needs the adapter created there, and initVoiceInput comes last because it relies on the
     * presenter's voice capability and the voice views.
     */
    private void initViews() {
        // Converts 13dp to pixels; for example, a density of 3.0 gives 39 px.
        this.scrollOffsetPx = (int) (13 * getResources().getDisplayMetrics().density);
        findViews();
        initChannelIndicator(false);
        initInputFilter();
        this.chatPresenter.loadMyUserInfo();
        initTitleBar();
        initPullToRefresh();
        initEmoticonPanel();
        initPictureMenu();
        initListeners();
        initVoiceInput();
    }

    private void findViews() {
        this.titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        this.chatList = (PullToRefreshListView) findViewById(R.id.chat_list);
        this.loadingView = findViewById(R.id.loading_parent);
        this.loadingProgress = (ProgressBar) findViewById(R.id.list_refresh_indicate_progress);
        this.loadingText = (TextView) findViewById(R.id.list_refresh_indicate_tv);
        this.loadingView.setVisibility(View.INVISIBLE);
        // The scroll listener drives three things: the presenter's scrolling flag, finishing the
        // unread jump when the list goes idle, and loading older history when the list is idle at
        // the top.
        this.chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Everything below runs only when a fling or drag has fully stopped; any other
                // state just marks the presenter as scrolling.
                if (scrollState == SCROLL_STATE_IDLE) {
                    ChatActivity.this.chatPresenter.setScroll(false);
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("UnreadMsgNavi", "onScrollStateChanged SCROLL_STATE_IDLE mScrollingUnreadContinuous," +
                                " mNavigatingPos : %d, %d", scrollingUnreadState, navigateTargetIndex);
                    }
                    // With no target left, a finished jump (state 2) goes back to idle. If a
                    // target remains, the list is snapped to it again, since a smooth scroll can
                    // stop short while rows above it change height.
                    if (navigateTargetIndex == -1) {
                        if (scrollingUnreadState == 2) {
                            scrollingUnreadState = 0;
                        }
                    } else {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug("UnreadMsgNavi", "continue scroll");
                        }
                        if (navigateTargetIndex == 0) {
                            listView.setSelection(navigateTargetIndex);
                        } else {
                            listView.setSelectionFromTop(navigateTargetIndex, scrollOffsetPx);
                        }
                    }
                    // Auto-scroll to new messages is kept only while the last row is visible, so
                    // arriving messages do not pull the user away from older history they are
                    // reading.
                    if (view.getLastVisiblePosition() != view.getCount() - 1) {
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    } else {
                        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }
                    // History loads only at the top and only until the presenter reports the end.
                    // The oldest loaded message, at index 0, is the anchor, and an empty adapter
                    // passes null.
                    if (isListAtTop() && !noMoreHistory) {
                        loadingView.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.VISIBLE);
                        loadingText.setText("加载中...");
                        T lastMsg = null;
                        if (chatAdapter != null && chatAdapter.getMessages() != null && chatAdapter
                                .getMessages().size() > 0) {
                            lastMsg = chatAdapter.getMessages().get(0);
                        }
                        // The default page is 20 messages. The unread-jump click stores a larger
                        // count on the list's tag, so one load can bring in the whole unread
                        // range.
                        int count = 20;
                        if (view.getTag() != null && view.getTag() instanceof Integer) {
                            count = (int) view.getTag();
                        }
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug("UnreadMsgNavi", "ready to get history msg. count : %d", count);
                        }
                        final T lastMsg1 = lastMsg;
                        final int count1 = count;
                        // The request waits one second after the loading row appears; nothing
                        // stops a second request if the list goes idle at the top again during
                        // that wait.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatPresenter.onMessageClick(lastMsg1, count1);
                            }
                        }, 1000);
                    }
                } else {
                    ChatActivity.this.chatPresenter.setScroll(true);
                }
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // On every scroll frame with a non-empty adapter, reaching the last unread message
                // ends the jump by clearing the target and hiding the navigate button.
                if (chatAdapter != null && chatAdapter.getMessages() != null && !chatAdapter.getMessages()
                        .isEmpty()) {
                    if (isReachLastUnread(firstVisibleItem)) {
                        navigateTargetIndex = -1;
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug("UnreadMsgNavi", "reach last unread.");
                        }
                        if (navigateUnreadBtn != null && navigateUnreadBtn.getVisibility() == View.VISIBLE) {
                            if (!Logger.isLogLevelAboveDebug()) {
                                Logger.debug("UnreadMsgNavi", "reach last unread. dismiss navigate unread btn");
                            }
                            navigateUnreadBtn.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Connection bar shown while offline or logged out; tapping it asks the presenter to open
        // network settings.
        this.internetStatusBar = findViewById(R.id.internet_status_bar);
        this.internetWifiIcon = (RecycleImageView) this.internetStatusBar.findViewById(R.id.internet_net_wifi);
        ImageLoader.loadImage(R.drawable.im_hello_btn_msg_resend_normal, this.internetWifiIcon, ImageOptions
                .defaultOptions());
        this.connectStatusText = ((TextView) this.internetStatusBar.findViewById(R.id.text_change_connect));
        this.internetStatusBar.setOnClickListener(this.internetBarClickListener);
        // listView is the inner ListView of the pull-to-refresh wrapper; selections, transcript
        // mode and tags are all applied to it.
        this.listView = this.chatList.getRefreshableView();
        this.emoticonBtn = ((Button) findViewById(R.id.btn_emoticon));
        this.keyboardBtn = ((Button) findViewById(R.id.btn_keyboard));
        this.sendBtn = ((Button) findViewById(R.id.btn_send));
        this.arrowBtn = ((ImageButton) findViewById(R.id.arrow_src_btn));
        this.voiceViewContainer = ((LinearLayout) findViewById(R.id.btn_voice_view));
        this.voiceBtn = ((Button) findViewById(R.id.btn_voice));
        this.voiceTouchBtn = ((ImTouchVoiceButton) findViewById(R.id.voice_touch_btn));
        this.voiceProgress = ((ProgressBar) findViewById(R.id.progress_id_bg));
        this.voiceTipText = ((TextView) findViewById(R.id.text_tip));
        this.voiceTimeText = ((TextView) findViewById(R.id.ts_voice_time));
        this.voiceChatLayout = ((LinearLayout) findViewById(R.id.voice_chat_linearlayout));
        this.allScreenView = findViewById(R.id.all_view);
        this.imageBtn = findViewById(R.id.btn_image);
        this.dismissView = findViewById(R.id.dismiss_view);
        this.inputEditText = ((SafeTextView) findViewById(R.id.et_input));

        // The adapter is created here but attached to the list later, in initPullToRefresh.
        this.chatAdapter = new ChatAdapter<>(this);

        // Starts in always-scroll mode so the newest messages show first; the scroll listener
        // relaxes this when the user leaves the bottom.
        this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        this.officialMsgNotice = ((TextView) findViewById(R.id.tv_official_msg_notice));
        this.navigateUnreadBtn = ((Button) findViewById(R.id.navigate_unread_msg_btn));
    }

    public void setOfficialMsgNoticeVisible(boolean isVisible) {
        if (this.officialMsgNotice != null) {
            this.officialMsgNotice.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * True when the first visible row is the adapter's selected message, or when it sits at
     * ChatAdapter.UNREAD_POSITION and has readType 16. It returns false when no message exists at
     * that row.
     */
    private boolean isReachLastUnread(int firstVisibleItem) {
        boolean reach = false;
        T lastRead = this.chatAdapter.getSelectedMessage();
        T last = this.chatAdapter.getMessageAt(firstVisibleItem);
        if (last != null) {
            boolean b1 = (lastRead != null) && (lastRead.equals(last));
            boolean b2 = firstVisibleItem == ChatAdapter.UNREAD_POSITION && last.readType == 16;
            if (b1 || b2) {
                reach = true;
            }
        }
        return reach;
    }

    private void initInputFilter() {
        // Caps typed or pasted input at 2048 characters; longer input is truncated by the filter.
        this.inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2048)});
    }

    /**
     * Hides the indicator until setChannelIndicator or a state change shows it, starts its
     * marquee, and makes a tap report live-room entry to the presenter.
     */
    public void initChannelIndicator(boolean isLiving) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "zs -- initSignVisible sign ");
        }
        this.channelIndicateLayout = ((RelativeLayout) findViewById(R.id.channel_chat_indicate_layout));
        this.channelIndicateLayout.setVisibility(View.GONE);
        this.channelIndicateText = ((MarqueeTextView) findViewById(R.id.channel_indicate_text));
        this.channelIndicateText.startMarquee();
        this.channelIndicateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPresenter.reportLiveEnter();
            }
        });
    }

    @Override
    public void setChannelIndicator(boolean show, String channelName) {
        if (show) {
            this.channelIndicateLayout.setVisibility(View.VISIBLE);
            this.channelIndicateText.setText(channelName);
        } else {
            this.channelIndicateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateFriendInfo(ImFriendInfo buddyInfo) {
        this.chatAdapter.addFriendInfo(buddyInfo);
    }

    @Override
    public void refreshAdapter() {
        this.chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImStateChanged(boolean living, final IImLoginClient.ImState imState) {
        if (this.internetStatusBar != null) {
            if (imState == IImLoginClient.ImState.Logined) {
                this.internetStatusBar.setVisibility(View.GONE);
                if (living) {
                    this.channelIndicateLayout.setVisibility(View.VISIBLE);
                }
            } else if ((imState == IImLoginClient.ImState.Disconnect) || (imState == IImLoginClient.ImState
                    .Failed)) {
                this.internetStatusBar.setVisibility(View.VISIBLE);
                if (checkNetToast()) {
                    this.connectStatusText.setText(R.string.im_internet_connect_fail);
                    this.chatPresenter.isLoginMode = true;
                } else {
                    this.connectStatusText.setText(R.string.im_internet_connect_normal);
                    this.chatPresenter.isLoginMode = false;
                }
                if (living) {
                    this.channelIndicateLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void updateNetworkStatus(boolean living, boolean isAvailable) {
        if (this.internetStatusBar != null) {
            this.internetStatusBar.setVisibility(isAvailable ? View.GONE : View.VISIBLE);
            if (checkNetToast()) {
                this.connectStatusText.setText(R.string.im_internet_connect_fail);
                this.chatPresenter.isLoginMode = true;
            } else {
                this.connectStatusText.setText(R.string.im_internet_connect_normal);
                this.chatPresenter.isLoginMode = false;
            }
            if (living) {
                this.channelIndicateLayout.setVisibility(isAvailable ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void registerRichTextListeners() {
        RichTextManager.getInstance().registerFeatureClickListener(RichTextManager.Feature.VOICE, new RichTextCallbacks.Callback() {
            @Override
            public void onClick(View anchor, Object action) {
                if (action instanceof VoiceMessageDetector.VoiceMsgPayload) {
                    VoiceMessageDetector.VoiceMsgPayload voicePayload = (VoiceMessageDetector.VoiceMsgPayload)
                            action;
                    if (ImageMessageParser.isLocalMedia(voicePayload.filePath)) {
                        return;
                    }
                }
            }
        });
        RichTextManager.getInstance().registerFeatureClickListener(RichTextManager.Feature.IMAGE, new RichTextCallbacks.Callback() {
            public void onClick(View anchor, Object action) {
                // A remote image with a cached bitmap is handed on as a selected image. A local
                // one with progress -1 (its upload failed) is sent again.
                if (action instanceof MediaFilter.MediaInfo) {
                    MediaFilter.MediaInfo imagePayload = (MediaFilter.MediaInfo) action;
                    if (!ImageMessageParser.isLocalMedia(imagePayload.content)) {
                        if (ImageLoader.getCachedBitmap(imagePayload.content) != null) {
                            chatPresenter.onMediaSelected(imagePayload.content, imagePayload);
                        }
                    } else if (imagePayload.progress == -1) {
                        MediaFilter.MediaInfo media = (MediaFilter.MediaInfo) action;
                        // The message to resend is looked up in order: the presenter's message map
                        // keyed by the media content, then an adapter message matching the
                        // extracted text, then a newly built one. If all three fail, nothing is
                        // sent.
                        ImMsgInfo selectedMessage = (ImMsgInfo) chatPresenter.getMessages().get(media.content);
                        if (selectedMessage == null) {
                            selectedMessage = chatAdapter.findMessageByText(ImageMessageParser.extractMessageText(media.content));
                        }
                        if (selectedMessage == null) {
                            selectedMessage = chatPresenter.buildMessage(media);
                            if (selectedMessage == null) {
                                return;
                            }
                        }
                        chatPresenter.onMessageSent((T) selectedMessage, media.content);
                    }
                }
            }
        });
        RichTextManager.getInstance().registerFeatureClickListener(RichTextManager.Feature.CHANNELAIRTICKET, new RichTextCallbacks.Callback
                () {
            public void onClick(View anchor, Object action) {
                if (action instanceof RichTextSpan.SpanData) {
                    TicketTextParser.TicketInfo ticketInfo = (TicketTextParser.TicketInfo) action;
                    String sid = "" + ticketInfo.getSid();
                    String ssid;
                    // A ticket whose sub-channel id equals its channel id is passed with
                    // sub-channel "0". Example: sid 100 and ssid 100 give "100" and "0"; sid 100
                    // and ssid 200 give "100" and "200".
                    if (ticketInfo.getSsid() == ticketInfo.getSid()) {
                        ssid = "0";
                    } else {
                        ssid = "" + ticketInfo.getSsid();
                    }
                    ImNavigationUtils.startLiveRoomAfterTicket(ChatActivity.this, sid, ssid, "12011", ChatActivity.this.getHandler());
                }
            }
        });
        RichTextManager.getInstance().registerFeatureClickListener(RichTextManager.Feature.GROUPTICKET, new RichTextCallbacks.Callback() {
            @Override
            public void onClick(View anchor, Object action) {
                if (action instanceof RichTextSpan.SpanData) {
                    // Group ticket clicks are handled entirely by the presenter.
                    chatPresenter.onGroupTicketClick((ChannelLinkParser.GroupTicketEvent) action);
                }
            }
        });
    }

    private Button sendBtn;
    private Button emoticonBtn;
    private EmoticonPanel emoticonPanel;
    private Button keyboardBtn;
    private SafeTextView inputEditText;
    private View dismissView;

    private void initListeners() {
        // Setting a click listener makes the full-screen overlay clickable, so taps during voice
        // recording do not reach the views beneath it; the handler only logs.
        this.allScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(this, "zs --- allScreenView is VISIBLE");
                }
            }
        });
        this.emoticonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.switchToEmoticon();
            }
        });
        this.keyboardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.switchToKeyboard();
            }
        });
        this.sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.info(this, "sendMessage");
                ChatActivity.this.sendTextMessage();
            }
        });
        this.imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.showPictureDialog();
            }
        });
        // The watcher is removed when voice mode starts and added back when it ends, so the send
        // button and voice entry only react to typing in text mode.
        this.inputEditText.addTextChangedListener(this.inputTextWatcher);
        try {
            this.inputEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Tapping into the text field leaves voice mode, closes the emoticon panel and
                    // shows the emoticon button. It returns false so the field still gets focus
                    // and cursor handling.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isVoiceMode) {
                            toggleVoiceMode();
                        }
                        if ((emoticonPanel != null) && (emoticonPanel.getVisibility() == View.VISIBLE)) {
                            emoticonPanel.setVisibility(View.GONE);
                        }
                        emoticonBtn.setVisibility(View.VISIBLE);
                        keyboardBtn.setVisibility(View.GONE);
                        showDismissView();
                    }
                    return false;
                }
            });


            this.inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });
        } catch (Exception e) {
            Logger.error(this, e);
        }

        this.chatList.getRefreshableView().setOnItemLongClickListener(new AdapterView
                .OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long rowId) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "onItemLongClick " + position);
                }


                // List positions include header rows, while the adapter indexes only messages, so
                // headers are subtracted. Example: one header and a press on position 3 gives
                // message 2.
                if (ChatActivity.this.chatList.getRefreshableView().getHeaderViewsCount() > 0) {
                    position -= ChatActivity.this.chatList.getRefreshableView().getHeaderViewsCount();
                }
                T msgInfo = chatAdapter.getMessageAt(position);
                String nick = "";
                if (msgInfo != null) {

                    // Falls back to the friend record's nickname when the message has none. The
                    // title stays empty when no message exists at that position.
                    nick = msgInfo.nickName;
                    if (TextUtils.isEmpty(nick) && chatAdapter.getFriendInfo(msgInfo.getSendUid()) != null)
                        nick = chatAdapter.getFriendInfo(msgInfo.getSendUid()).nickName;
                }
                List<ButtonItem> buttons = new ArrayList<>();
                // Copy is offered unless voice is enabled and the message text is a voice message.
                // The action codes passed to onMessageAction are 0 for copy, 1 for delete and 2
                // for clear.
                if (!chatPresenter.canSendVoice() || msgInfo == null || !VoiceMessageDetector.isVoiceText(msgInfo.msgText)) {
                    final int copyPosition = position;
                    ButtonItem button1 = new ButtonItem(getString(R.string.im_str_copy), new ButtonItem
                            .OnClickListener() {
                        public void onClick() {
                            ChatActivity.this.onMessageAction(copyPosition, 0);
                        }
                    });
                    buttons.add(button1);
                }
                final int actionPosition = position;
                ButtonItem button2 = new ButtonItem(getString(R.string.im_str_my_message_delete), new
                        ButtonItem.OnClickListener() {

                    public void onClick() {
                        ChatActivity.this.onMessageAction(actionPosition, 1);
                    }
                });
                ButtonItem button3 = new ButtonItem(getString(R.string.im_str_my_message_clear_confirm_clear), new
                        ButtonItem.OnClickListener() {

                    public void onClick() {
                        ChatActivity.this.onMessageAction(actionPosition, 2);
                    }
                });
                buttons.add(button2);
                // button3 goes in a separate argument from the list holding copy and delete.
                dialogLinkManager.showCommonPopupDialog(nick,
                        buttons, button3, true, true);


                return true;
            }
        });
        // Tapping outside the input area closes every input panel, shows the voice arrow as
        // collapsed, hides the keyboard and returns the list to normal transcript mode.
        this.dismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.dismissView.setVisibility(View.GONE);
                ChatActivity.this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                if (emoticonPanel.getVisibility() == View.VISIBLE) {
                    emoticonPanel.setVisibility(View.GONE);
                }
                if (ChatActivity.this.voiceChatLayout.getVisibility() == View.VISIBLE) {
                    ChatActivity.this.voiceChatLayout.setVisibility(View.GONE);
                    ChatActivity.this.arrowBtn.setImageResource(R.drawable.im_arrow_up_voice);
                    voicePanelHidden = true;
                }
                hideIME();
            }
        });
        this.navigateUnreadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the adapter's row count from when the unread count arrived, so
                // count minus unread gives the index just before the first unread message.
                Object target = navigateUnreadBtn.getTag();
                int originChatCount = 0;
                if (target != null && target instanceof Integer) {
                    originChatCount = (int) target;
                }
                int unreadCount = chatPresenter.lastState;
                int position = originChatCount - unreadCount;
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug("UnreadMsgNavi", "mNavigateUnreadBtn onclick.. originChatCount, UnreadCount, position : "
                            + "%d, %d, %d", originChatCount, unreadCount, position);
                }

                // Example: 50 rows and 12 unread give position 38, and the list scrolls to 39.
                // With 20 rows and 40 unread the position is -20, so the tag is set to 25, the
                // list scrolls to the top to trigger a history load, and onRefreshCompleted
                // finishes the jump.
                if (position >= 0) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("UnreadMsgNavi", "start scroll unread. continuous");
                    }
                    scrollingUnreadState = 2;
                    navigateTargetIndex = position + 1;
                    listView.smoothScrollToPositionFromTop(position + 1, scrollOffsetPx);
                } else {
                    navigateTargetIndex = 0;
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("UnreadMsgNavi", "start scroll unread. wait");
                    }
                    scrollingUnreadState = 1;
                    listView.setTag(Math.abs(position) + 5);
                    listView.smoothScrollToPosition(0);
                }
                // The button hides once the jump starts, whichever branch was taken.
                view.setVisibility(View.GONE);
            }
        });
    }
    // 0: idle, 1: waiting for older history before scrolling to unread, 2: scrolling to unread
    private volatile int scrollingUnreadState = 0;
    /**
     * -1 means no jump target; any other value is the row the scroll-idle handler keeps snapping
     * to.
     */
    private volatile int navigateTargetIndex = -1;
    @Override
    public void onUnreadCountChanged(int count) {
        if (this.chatPresenter.lastState <= -1) {
            if (count < 10) {
                this.navigateUnreadBtn.setVisibility(View.GONE);
            } else {
                this.navigateUnreadBtn.setVisibility(View.VISIBLE);
                this.navigateUnreadBtn.setText(getString(R.string.im_str_msg_navigate_unread_btn_txt, count));
            }
            if (count >= 300) {
                this.chatPresenter.lastState = 300;
            } else {
                this.chatPresenter.lastState = count;
            }
            this.navigateUnreadBtn.setTag(this.chatAdapter.getCount());
        }
    }

    /**
     * Hook for the long-press actions: type 0 copy, 1 delete, 2 clear. It does nothing here.
     */
    protected void onMessageAction(int position, int type) {
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    protected void initTitleBar() {
        // The keyboard is hidden before finishing so it does not stay open over the previous
        // screen.
        this.titleBar.setLeftImageBtn(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatActivity.this.hideIME();
                ChatActivity.this.finish();
            }
        });
    }

    protected void initPullToRefresh() {
        // Pull gestures are disabled, so history is normally loaded by the scroll-idle handler.
        // The refresh listener only matters if a subclass enables a pull mode.
        this.chatList.setMode(PullToRefreshBase.Mode.DISABLED);
        this.chatList.setScrollingWhileRefreshingEnabled(true);
        this.chatList.setAdapter(this.chatAdapter);
        this.chatList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                T lastMsg = null;
                // Uses the oldest loaded message as the anchor for 20 more, then ends the refresh
                // animation after three seconds whether or not the results have arrived.
                if (ChatActivity.this.chatAdapter.getMessages().size() > 0) {
                    lastMsg = ChatActivity.this.chatAdapter.getMessages().get(0);
                }
                ChatActivity.this.chatPresenter.onMessageClick(lastMsg, 20);
                ChatActivity.this.getHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        ChatActivity.this.chatList.onRefreshComplete();
                    }
                }, 3000L);
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    private void initEmoticonPanel() {
        // The panel inserts emoticons into inputEditText, and its send button goes through the
        // same sendTextMessage path as the main send button.
        this.emoticonPanel = new EmoticonPanel(this, findViewById(R.id.additional_layout), new EmoticonPanel.Listener() {
            public void onSendClick(String emotText) {
                ChatActivity.this.sendTextMessage();
            }
        }, this.inputEditText);
    }

    /**
     * Leaves voice and emoticon input for the keyboard. When voice is allowed it clears both voice
     * flags and, if the voice panel is open, closes it and restores the voice button icon.
     */
    private void switchToKeyboard() {
        this.keyboardBtn.setVisibility(View.GONE);
        this.emoticonBtn.setVisibility(View.VISIBLE);
        if (this.emoticonPanel.getVisibility() == View.VISIBLE) {
            this.emoticonPanel.setVisibility(View.GONE);
        }
        if (this.chatPresenter.canSendVoice()) {
            this.isVoiceMode = false;
            this.voicePanelHidden = false;
            if (this.voiceChatLayout.getVisibility() == View.VISIBLE) {
                this.voiceChatLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= 16) {
                    this.voiceBtn.setBackground(getContext().getResources().getDrawable(R.drawable.im_key_chat_voice));
                } else {
                    this.voiceBtn.setBackgroundResource(R.drawable.im_key_chat_voice);
                }
                this.voiceChatLayout.setVisibility(View.GONE);
                this.arrowBtn.setVisibility(View.GONE);
                // Reattaches the watcher that toggleVoiceMode removed, so typing updates the send
                // button again.
                this.inputEditText.addTextChangedListener(this.inputTextWatcher);
            }
        }
        // Focus is requested before showing the keyboard so the soft input attaches to this field.
        this.inputEditText.requestFocus();
        KeyboardUtil.showKeyboard(this, this.inputEditText, InputMethodManager.SHOW_IMPLICIT);
        showDismissView();
    }

    /**
     * Swaps the keyboard button in and the emoticon button out, closes any voice panel, and, if
     * there is text, applies the same active send styling as onResume.
     */
    private void switchToEmoticon() {
        this.keyboardBtn.setVisibility(View.VISIBLE);
        this.emoticonBtn.setVisibility(View.GONE);
        if (this.chatPresenter.canSendVoice()) {
            this.voicePanelHidden = false;
            this.isVoiceMode = false;
            this.voiceViewContainer.setVisibility(View.VISIBLE);
            if ((this.voiceChatLayout.getVisibility() == View.VISIBLE) || (this.arrowBtn.getVisibility() == View
                    .VISIBLE)) {
                this.voiceChatLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= 16) {
                    this.voiceBtn.setBackground(getContext().getResources().getDrawable(R.drawable.im_key_chat_voice));
                } else {
                    this.voiceBtn.setBackgroundResource(R.drawable.im_key_chat_voice);
                }
                this.voiceChatLayout.setVisibility(View.GONE);
                this.arrowBtn.setVisibility(View.GONE);
                this.inputEditText.addTextChangedListener(this.inputTextWatcher);
            }
            if ((this.inputEditText != null) && (!TextUtils.isEmpty(this.inputEditText.getText().toString().trim()))) {
                this.voiceViewContainer.setVisibility(View.GONE);
                this.sendBtn.setTextColor(getContext().getResources().getColor(604897559));
                this.sendBtn.setBackgroundResource(2130837562);
            }
        }
        // The keyboard is hidden first and the panel shown 100 ms later, so the panel does not
        // appear while the keyboard still covers the screen. If the panel is already visible it
        // stays as it is.
        if (this.emoticonPanel.getVisibility() != View.VISIBLE) {
            KeyboardUtil.hideKeyboard(this, this.inputEditText);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatActivity.this.emoticonPanel.setVisibility(View.VISIBLE);
                }
            }, 100L);
        }
        showDismissView();
    }

    /**
     * Any open input panel forces auto-scroll, so the latest messages stay visible above it, and
     * shows the tap-to-dismiss layer.
     */
    private void showDismissView() {
        this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        this.dismissView.setVisibility(View.VISIBLE);
    }

    private List<ButtonItem> pictureMenuItems = new ArrayList<>();

    /**
     * The request codes 2010 for the gallery and 2011 for the camera are the ones onActivityResult
     * accepts.
     */
    private void initPictureMenu() {
        ButtonItem localPicButton = new ButtonItem(getString(R.string.im_str_local_pictures), new ButtonItem.OnClickListener() {
            public void onClick() {
                CoreApiManager.getInstance().getApi(PhotoPickerApi.class)
                        .takePhoto(ChatActivity.this, 2010, 3, 1);
            }
        });
        pictureMenuItems.add(localPicButton);
        ButtonItem cameraPicButton = new ButtonItem(getString(R.string.im_str_open_camera), new ButtonItem.OnClickListener() {
            public void onClick() {
                CoreApiManager.getInstance().getApi(PhotoPickerApi.class)
                        .takePhoto(ChatActivity.this, 2011, 1, 1);
            }
        });
        pictureMenuItems.add(cameraPicButton);
    }

    /**
     * The keyboard is hidden once the picture menu is shown.
     */
    protected void showPictureDialog() {
        this.dialogLinkManager.showPopupDialog(getString(R.string.im_str_upload_picture), pictureMenuItems,
                getString(R.string.im_str_cancel), true, true);
        KeyboardUtil.hideKeyboard(this, this.inputEditText);
    }

    /**
     * Flips voice mode. Entering shows the voice panel after 100 ms, hides the keyboard and
     * detaches the text watcher. Leaving goes back through switchToKeyboard. The emoticon panel is
     * closed in both cases.
     */
    protected void toggleVoiceMode() {
        this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        this.isVoiceMode = (!this.isVoiceMode);
        this.arrowBtn.setVisibility(View.VISIBLE);
        this.voiceViewContainer.setVisibility(View.VISIBLE);
        if (this.isVoiceMode) {
            this.dismissView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 16) {
                this.voiceBtn.setBackground(getContext().getResources().getDrawable(R.drawable.im_btn_keyboard));
            } else {
                this.voiceBtn.setBackgroundResource(R.drawable.im_btn_keyboard);
            }
            this.arrowBtn.setImageResource(R.drawable.im_arrow_down_voice);
            if (this.keyboardBtn.getVisibility() == View.VISIBLE) {
                this.keyboardBtn.setVisibility(View.GONE);
                this.emoticonBtn.setVisibility(View.VISIBLE);
            }
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ChatActivity.this.voiceChatLayout.setVisibility(View.VISIBLE);
                }
            }, 100L);
            KeyboardUtil.hideKeyboard(this, this.inputEditText);
            // While in voice mode, text changes no longer toggle the voice entry or the send
            // button.
            this.inputEditText.removeTextChangedListener(this.inputTextWatcher);
            this.voicePanelHidden = false;
        } else {
            this.dismissView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= 16) {
                this.voiceBtn.setBackground(getContext().getResources().getDrawable(R.drawable.im_key_chat_voice));
            } else {
                this.voiceBtn.setBackgroundResource(R.drawable.im_key_chat_voice);
            }
            switchToKeyboard();
            this.voiceChatLayout.setVisibility(View.GONE);
            this.arrowBtn.setVisibility(View.GONE);
            // Removing before adding keeps this call from stacking a second copy on top of the one
            // switchToKeyboard may have just added.
            this.inputEditText.removeTextChangedListener(this.inputTextWatcher);
            this.inputEditText.addTextChangedListener(this.inputTextWatcher);
            this.voicePanelHidden = true;
        }
        if (this.emoticonPanel.getVisibility() == View.VISIBLE) {
            this.emoticonPanel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            Logger.info(this, "return is not ok,resultCode=%d", resultCode);
        } else if ((data != null) && ((requestCode == 2010) ||
                (requestCode == 2011))) {
            String[] portraitPhotoPaths = data.getStringArrayExtra("portrait_clip_key");
            // When offline, the picked or captured files are deleted and the network toast is
            // shown instead of sending.
            if (!isNetworkAvailable()) {
                for (int i = 0; i < portraitPhotoPaths.length; i++) {
                    FileUtil.deleteFile(portraitPhotoPaths[i]);
                }
                checkNetToast();
            } else {
                for (int i = 0; i < portraitPhotoPaths.length; i++) {
                    String path = portraitPhotoPaths[i];


                    if (!TextUtils.isEmpty(path)) {
                        // Each non-empty path is passed to the presenter on its own, so several
                        // selected images produce several calls; empty entries are logged and
                        // skipped.
                        this.chatPresenter.onTextChanged(path);
                    } else {
                        Logger.warn("imdev", "no picture info.");
                    }
                }
            }
        }
    }

    protected void sendTextMessage() {
        // Input is trimmed, so whitespace-only text counts as empty and shows the tip toast.
        String inputText = this.inputEditText.getText().toString().trim();
        if (TextUtils.isEmpty(inputText)) {
            Toast.makeText(this, getString(R.string.im_str_chat_input_tip), Toast.LENGTH_SHORT).show();
        } else {
            // Returns before clearing the field, so offline text stays for a retry. Both the empty
            // path and the successful path end by clearing the input.
            if (!isNetworkAvailable()) {
                checkNetToast();
                return;
            }
            this.chatPresenter.canSendMessage(inputText);
        }
        this.inputEditText.setText("");
    }

    @Override
    public Context getContext() {
        return this;
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        if (this.chatPresenter.loginUserId != uid) {
            finish();
        }
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState previousState,
                                     IConnectivityCore.ConnectivityState newState) {
        // Going offline shows the bar with the normal-connection text and clears isLoginMode; any
        // other new state hides the bar.
        if (newState == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            if ((this.internetStatusBar != null) && (this.connectStatusText != null)) {
                this.connectStatusText.setText(R.string.im_internet_connect_normal);
                this.internetStatusBar.setVisibility(View.VISIBLE);
                this.chatPresenter.isLoginMode = false;
            }
        } else if (this.internetStatusBar != null) {
            this.internetStatusBar.setVisibility(View.GONE);
        }
    }

    private View internetStatusBar;
    private RecycleImageView internetWifiIcon;
    /**
     * Tapping the connection bar opens network settings through the presenter.
     */
    public View.OnClickListener internetBarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ChatActivity.this.chatPresenter.openNetworkSettings();
        }
    };

    /**
     * The voice entry button is shown only when the presenter allows voice; the voice buttons are
     * wired either way.
     */
    public void initVoiceInput() {
        if (this.chatPresenter.canSendVoice()) {
            this.voiceViewContainer.setVisibility(View.VISIBLE);
        }
        initVoiceButtons();
    }

    /**
     * Switches the input bar between idle and active: empty text restores the voice entry (if
     * allowed) and the idle send style, and any text hides the voice entry, applies the active
     * style and converts the text to rich text with the presenter's features.
     */
    public TextWatcher inputTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                if(ChatActivity.this.chatPresenter.canSendVoice()) {
                    ChatActivity.this.voiceViewContainer.setVisibility(View.VISIBLE);
                }
                ChatActivity.this.sendBtn.setTextColor(getContext().getResources().getColor(604897415));
                ChatActivity.this.sendBtn.setBackgroundResource(604110923);
            } else {
                ChatActivity.this.voiceViewContainer.setVisibility(View.GONE);
                ChatActivity.this.sendBtn.setTextColor(getContext().getResources().getColor(604897559));
                ChatActivity.this.sendBtn.setBackgroundResource(2130837562);
                RichTextManager.getInstance().toRichText(ChatActivity.this, s, ChatActivity.this.chatPresenter.features);
            }
        }
    };

    private boolean isVoiceMode = false;
    private LinearLayout voiceViewContainer;

    int voiceSeconds = 0;
    private Handler voiceTimerHandler = new Handler();
    /**
     * Ticks about once a second while recording. The elapsed count is the progress bar value plus
     * one, and the countdown label shows only in the last ten seconds.
     */
    private Runnable voiceTimerRunnable = new Runnable() {
        public void run() {
            ChatActivity.this.voiceSeconds = (ChatActivity.this.voiceProgress.getProgress() + 1);
            // Example: progress 24 gives 25 seconds and the label "00:05"; at 20 seconds the label
            // reads "00:10", and at 30 it reads "00:00".
            if ((ChatActivity.this.voiceSeconds > 20) && (ChatActivity.this.voiceSeconds <= 30)) {
                ChatActivity.this.voiceTimeText.setText("00:0" + (30 - ChatActivity.this.voiceSeconds));
            } else if (ChatActivity.this.voiceSeconds == 20) {
                ChatActivity.this.voiceTimeText.setText("00:" + (30 - ChatActivity.this.voiceSeconds));
            }
            ChatActivity.this.voiceProgress.setProgress(ChatActivity.this.voiceSeconds);
            // The next tick is scheduled before the limit check, and the removeCallbacks in the
            // time-up branch cancels it.
            ChatActivity.this.voiceTimerHandler.postDelayed(ChatActivity.this.voiceTimerRunnable, 1000L);
            if (ChatActivity.this.voiceSeconds >= 31) {
                // Time is up. forceRelease ends the touch on the record button, then the recording
                // UI is reset to idle as a normal release would. The clip is sent (false: not dropped);
                // a stop after the release's own changes nothing.
                ChatActivity.this.voiceTouchBtn.forceRelease();
                ChatActivity.this.chatPresenter.onVisibilityChanged(false);
                ToastUtil.showToast(ChatActivity.this, ChatActivity.this.getResources().getString(R.string
                        .im_str_voice_times_up));

                ChatActivity.this.voiceProgress.setProgress(0);
                ChatActivity.this.voiceTimeText.setText("");
                ChatActivity.this.voiceTipText.setText(ChatActivity.this.getResources().getString(R.string
                        .im_str_press_say_voice));
                ChatActivity.this.allScreenView.setVisibility(View.GONE);


                // Removes the tick that was just posted above, so the timer stops at the limit.
                ChatActivity.this.voiceTimerHandler.removeCallbacks(ChatActivity.this.voiceTimerRunnable);
                ChatActivity.this.chatPresenter.onVisibilityChanged(false);
                ChatActivity.this.getDialogLinkManager().dismissDialog();
            }
        }
    };

    public void initVoiceButtons() {
        // Progress counts seconds; with a max of 30 the bar fills at 30, which is why the time-up
        // check uses 31.
        this.voiceProgress.setMax(30);
        this.voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVoiceMode();
            }
        });
        this.arrowBtn.setOnClickListener(new View.OnClickListener() {
            // The arrow shows or collapses the voice panel without leaving voice mode; both
            // branches keep the keyboard icon on the voice button and isVoiceMode set.
            @Override
            public void onClick(View v) {
                ChatActivity.this.listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                ChatActivity.this.voicePanelHidden = (!ChatActivity.this.voicePanelHidden);
                if (ChatActivity.this.voicePanelHidden) {
                    ChatActivity.this.dismissView.setVisibility(View.GONE);
                    ChatActivity.this.arrowBtn.setImageResource(R.drawable.im_arrow_up_voice);
                    if (Build.VERSION.SDK_INT >= 16) {
                        ChatActivity.this.voiceBtn.setBackground(ChatActivity.this.getContext().getResources()
                                .getDrawable(R.drawable.im_btn_keyboard));
                    } else {
                        ChatActivity.this.voiceBtn.setBackgroundResource(R.drawable.im_btn_keyboard);
                    }
                    ChatActivity.this.voiceChatLayout.setVisibility(View.GONE);
                    ChatActivity.this.isVoiceMode = true;
                } else {
                    ChatActivity.this.dismissView.setVisibility(View.VISIBLE);
                    ChatActivity.this.arrowBtn.setImageResource(R.drawable.im_arrow_down_voice);
                    if (Build.VERSION.SDK_INT >= 16) {
                        ChatActivity.this.voiceBtn.setBackground(ChatActivity.this.getContext().getResources()
                                .getDrawable(R.drawable.im_btn_keyboard));
                    } else {
                        ChatActivity.this.voiceBtn.setBackgroundResource(R.drawable.im_btn_keyboard);
                    }
                    ChatActivity.this.voiceChatLayout.setVisibility(View.VISIBLE);
                    ChatActivity.this.isVoiceMode = true;
                }
                if (ChatActivity.this.emoticonPanel.getVisibility() == View.VISIBLE) {
                    ChatActivity.this.emoticonPanel.setVisibility(View.GONE);
                }
            }
        });
        // Touch callbacks of the hold-to-talk button: press starts recording, release stops or
        // cancels it, and sliding out and back switches the cancel hint.
        this.voiceTouchBtn.setListener(new ImTouchVoiceButton.VoiceListener() {

            // Set on each press that passes the permission check, so the following release knows
            // whether a recording was actually started.
            private boolean voiceTooShort = false;

            @Override
            public void onTouchDown() {
                // Without record permission, a press only shows an informational dialog and starts
                // nothing.
                if(!CoreFactory.getCore(IMobileLiveCore.class).hasRecordAudioPermission()) {
                    String tips = ChatActivity.this.getString(R.string.im_str_perssion_tip);
                    ChatActivity.this.getDialogLinkManager().showDialog(new OkDialog(tips, true, new OkDialogListener() {
                        @Override
                        public void onOk() {

                        }
                    }));
                } else if(isVoiceTooShort()) {
                    // A press within minVoiceIntervalMs of the last press or release starts
                    // nothing, and the matching release skips the presenter call.
                    voiceTooShort = true;
                    if (!Logger.isLogLevelAboveVerbose()) {
                        Logger.verbose(ChatActivity.this, "zs -- filter  button time is too short");
                    }
                } else {
                    voiceTooShort = false;
                    ChatActivity.this.voiceTipText.setText(ChatActivity.this.getResources().getString(R.string
                            .im_str_cancel_send_voice));
                    ChatActivity.this.allScreenView.setVisibility(View.VISIBLE);
                    // While in a channel, the channel ids are refreshed and recording starts one
                    // second later. A release within that second clears the delayed start, because
                    // onTouchUp removes every pending post.
                    if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
                        ICoreManagerBase.getCore(ISayHelloCore.class).updateChannelSids();
                        ChatActivity.this.voiceTimerHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatPresenter.onStart();
                                ChatActivity.this.voiceTimerHandler.post(ChatActivity.this.voiceTimerRunnable);
                            }
                        }, 1000);
                    } else {
                        ChatActivity.this.chatPresenter.onStart();
                        ChatActivity.this.voiceTimerHandler.post(ChatActivity.this.voiceTimerRunnable);
                    }
                }
            }

            @Override
            public void onTouchUp(boolean isCanceling) {
                // Clears the timer and any delayed start before anything else, so no tick or start
                // can run after the finger lifts.
                ChatActivity.this.voiceTimerHandler.removeCallbacksAndMessages(null);
                if(CoreFactory.getCore(IMobileLiveCore.class).hasRecordAudioPermission()) {
                    ChatActivity.this.getDialogLinkManager().dismissDialog();
                }
                ChatActivity.this.voiceTipText.setText(ChatActivity.this.getResources().getString(R.string
                        .im_str_press_say_voice));
                ChatActivity.this.voiceTimeText.setText("");
                ChatActivity.this.allScreenView.setVisibility(View.GONE);
                // The release time is recorded, so a new press within 500 ms of it counts as too
                // short.
                long voiceMillis = System.currentTimeMillis();
                ChatActivity.this.lastVoiceTimeMillis = voiceMillis;
                // Only a release that followed a real start tells the presenter to finish, passing
                // whether the finger ended outside the button.
                if(!voiceTooShort) {
                    ChatActivity.this.chatPresenter.onVisibilityChanged(isCanceling);
                    ChatActivity.this.voiceTimerHandler.removeCallbacks(ChatActivity.this.voiceTimerRunnable);
                    ChatActivity.this.voiceProgress.setProgress(0);

                }

            }
            @Override
            public void onMoveOut() {
                if(CoreFactory.getCore(IMobileLiveCore.class).hasRecordAudioPermission()) {
                    ChatActivity.this.voiceTipText.setText(ChatActivity.this.getResources().getString(R.string
                            .im_str_cancel_send_voice));
                    ChatActivity.this.getDialogLinkManager().showDialog(new VoiceDialog("松手取消发送", true,null));
                }
            }

            @Override
            public void onMoveBack() {
                ChatActivity.this.getDialogLinkManager().dismissDialog();
                ChatActivity.this.voiceTipText.setText(ChatActivity.this.getResources().getString(R.string
                        .im_str_cancel_send_voice));
            }



        });
    }

    /**
     * Shows the voice entry only when the presenter allows voice. Otherwise it also closes the
     * voice panel and hides the arrow, so no voice control remains reachable.
     */
    private void updateVoiceEntry() {
        if (this.chatPresenter.canSendVoice()) {
            this.voiceViewContainer.setVisibility(View.VISIBLE);
        } else {
            this.voiceViewContainer.setVisibility(View.GONE);
            if (this.voiceChatLayout.getVisibility() == View.VISIBLE) {
                this.voiceChatLayout.setVisibility(View.GONE);
            }
            this.arrowBtn.setVisibility(View.GONE);
        }
    }

    private LinearLayout voiceChatLayout;
    private ImageButton arrowBtn;
    private boolean voicePanelHidden = false;
    private View allScreenView;
    private ImTouchVoiceButton voiceTouchBtn;
    private ProgressBar voiceProgress;
    private TextView voiceTipText;
    private TextView voiceTimeText;
    /**
     * Minimum gap in milliseconds between voice presses, measured from the last accepted press or
     * any release.
     */
    public long minVoiceIntervalMs = 500;
    public long lastVoiceTimeMillis = 0;

    /**
     * Returns false and records the time when more than minVoiceIntervalMs has passed. Example:
     * last at 1000 and now at 1300 gives 300, which is not above 500, so it returns true and
     * leaves the stored time unchanged.
     */
    protected boolean isVoiceTooShort() {
        long voiceMillis = System.currentTimeMillis();
        if((voiceMillis - lastVoiceTimeMillis) > minVoiceIntervalMs) {
            lastVoiceTimeMillis = voiceMillis;
            return false;
        }
        return true;
    }
    /**
     * Receives every touch from dispatchTouchEvent; a right swipe finishes the screen with a
     * slide-out animation.
     */
    BackHandler backButtonHandler = new BackHandler() {
        @Override
        public boolean onSwipeLeft() {
            return super.onSwipeLeft();
        }

        @Override
        public boolean onSwipeRight() {
            ChatActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            ChatActivity.this.finish();
            return super.onSwipeRight();
        }
    };
    /**
     * Set only through attachPresenter; every presenter call above assumes this has already
     * happened.
     */
    private ImChatPresenter<T> chatPresenter;

    /**
     * Lets each subclass build messages of its own message type.
     */
    protected abstract T createMessageInfo();
}
