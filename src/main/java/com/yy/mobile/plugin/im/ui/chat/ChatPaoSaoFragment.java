package com.yy.mobile.plugin.im.ui.chat;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImLoginClient;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.ISayHelloCore;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.TicketParser;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.richtext.TicketTextParser;
import com.yy.mobile.richtext.ChannelLinkParser;
import com.yy.mobile.richtext.media.MediaFilter;
import com.yy.mobile.richtext.media.VoiceMessageDetector;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.notify.NotificationCenter;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.OkDialog;
import com.yy.mobile.ui.utils.dialog.OkDialogListener;
import com.yy.mobile.ui.utils.dialog.VoiceDialog;
import com.yy.mobile.ui.widget.ImTouchVoiceButton;
import com.yy.mobile.ui.widget.MarqueeTextView;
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
import com.garvato.core.paosao.PaoSaoApi;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ChatPaoSaoFragment<T extends ImMsgInfo> extends BaseLinkFragment implements ChatView<T>  {

    private volatile int scrollingUnreadState = 0; // 0 : 没有滚动到未读，或者已经滚动完毕; 1 : 需要向下滚动直到组装好足够多的未读消息后; 2 : 正在移动

    protected int unreadIndex = -1;
    protected Map<String, T> messageMap = new HashMap<>();
    protected IImFriendCore friendCore = CoreFactory.getCore(IImFriendCore.class);
    protected ImFriendInfo chatFriendInfo;
    protected View rootView;

    protected View topBarView;

    private ImChatPresenter<T> chatPresenter;

    protected DialogLinkManager dialogManager;

    public void attachPresenter(ImChatPresenter<T> presenter){
        this.chatPresenter = presenter;
        dialogManager = requireDialogManager();
        setupViews();
    }

    private DialogLinkManager requireDialogManager() {
        return getLinkDialogManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Handler getHandler() {
        return super.getHandler();
    }

    @Override
    public boolean checkActivityValid() {
        return super.checkActivityValid();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.im_fragment_chat, null);
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ChatInputView) {
            chatHost = ((ChatInputView) activity);
        }
    }

    @Override
    public boolean isChatActive() {
        if (chatHost != null) {
            return chatHost.isInputEnabled();
        }
        return false;
    }

    @Override
    public void scrollToPosition(int index) {
        chatListView.setSelection(index);
    }

    @Override
    public ChatAdapter<T> getChatAdapter() {
        return messageAdapter;
    }

    @Override
    public void onResume() {
        super.onResume();
        registerRichTextCallbacks();

        getContext().sendBroadcast(new Intent("com.yy.meplus.CLEAR_IM_MSG"));

        NotificationManager notificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NotificationCenter.getInstance().notificationId.get());
        chatPresenter.setScroll(false);

        updateVoiceVisibility();
        //通知条
        if (!checkNetToast() && internetStatusBar != null) {
            chatPresenter.isLoginMode = false;
            internetStatusBar.setVisibility(View.VISIBLE);
            if (connectStatusText != null) {
                connectStatusText.setText(R.string.im_internet_connect_normal);
            }

            if(chatPresenter.isLiving() && channelIndicateLayout != null){
                channelIndicateLayout.setVisibility(View.GONE);
            }
        }

        if (chatPresenter.canSendVoice() && inputEditText != null) {
            if (!TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                voiceContainer.setVisibility(View.GONE);
                sendBtn.setTextColor(getContext().getResources().getColor(604897559));
                sendBtn.setBackgroundResource(2130837562);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        chatPresenter.disableRichTextFeatures();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RichTextManager.getInstance().removeOnSpanClickListener(RichTextManager.Feature.VOICE);
        RichTextManager.getInstance().removeOnSpanClickListener(RichTextManager.Feature.IMAGE);
        RichTextManager.getInstance().removeOnSpanClickListener(RichTextManager.Feature.CHANNELAIRTICKET);
        RichTextManager.getInstance().removeOnSpanClickListener(RichTextManager.Feature.GROUPTICKET);
        handler.removeCallbacks(voiceStartRunnable);
        handler.removeCallbacks(voiceTimerRunnable);
        if (null != chatPresenter) {
            chatPresenter.release();
        }
        messageAdapter = null;
    }

    private boolean isListAtTop(){
        if(chatListView.getFirstVisiblePosition() <= 1){
            View topChildView = chatListView.getChildAt(0);
            if(topChildView != null){
                return topChildView.getTop() >= chatListView.getTop();
            }
        }
        return false;
    }

    @Override
    public void onRefreshCompleted(boolean isPullFrist, List<T> messages, long msgCount) {
        if (isPullFrist) {
            loadingLayout.setVisibility(View.INVISIBLE);
            historyLoaded = true;
        } else {
            loadingLayout.setVisibility(View.INVISIBLE);
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug("UnreadMsgNavi", "onRefreshCompleted mScrollingUnreadContinuous : " + scrollingUnreadState);
            }
            if (scrollingUnreadState == 1) {
                int actualSize = messages == null ? 0 : messages.size();
                int offet = actualSize - ((int) msgCount - 5);
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug("UnreadMsgNavi", "onRefreshCompleted. hopeSize, actualSize, offset : %d, %d, %d",
                            msgCount, actualSize, offet);
                }
                navigatePos = offet;
                chatListView.smoothScrollToPositionFromTop(offet, scrollOffsetPx);
                scrollingUnreadState = 2;
            }
        }

    }

    protected void onMessageAction(int position, int which) {

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    private void setupViews() {
        scrollOffsetPx = (int) ((13 * getResources().getDisplayMetrics().density));
        findViews();
        initChannelIndicate(false);
        setInputLengthLimit();
        chatPresenter.loadMyUserInfo();
        initPullToRefresh();
        initEmoticonPanel();
        setListeners();
        initVoiceInput();
    }

    protected PullToRefreshListView pullRefreshList;
    View loadingLayout;
    ProgressBar loadingProgress;
    TextView loadingText;
    protected View inputContainer;
    protected ListView chatListView;
    private Button emoticonBtn;// 做为输入框状态切换的按钮
    private Button keyboardBtn;// 同上
    protected View imageBtn;
    private Button sendBtn;
    protected View bottomFunctionLayout;
    protected SafeTextView inputEditText;

    private LinearLayout voiceContainer;
    protected Button voiceBtn;
    private View allScreenView;
    private ImTouchVoiceButton touchVoiceBtn;
    private LinearLayout voiceChatLayout;

    private View dismissView;
    private ImageButton arrowBtn;
    protected PaoSaoChatAdapter<T> messageAdapter;
    protected ChatInputView chatHost;
    protected RelativeLayout channelIndicateLayout;
    MarqueeTextView channelIndicateText;
    private View internetStatusBar;
    private RecycleImageView internetWifiIcon;

    public TextView connectStatusText;// 网络不可用右侧提示文字
    protected Button navigateUnreadBtn;

    private static final int STATE_IDLE = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_CONTINUOUS = 2;
    private static final int SCROLL_OFFSET_DP = 13;
    public static final String ASSEMBLY_ORDER_TAG = "tag_assembly_order";

    private int scrollOffsetPx;

    protected void onGatherClick() {
    }

    protected void onRedBagClick() {

    }
    
    private void findViews() {
        pullRefreshList = (PullToRefreshListView) rootView.findViewById(R.id.chat_list);
        loadingLayout = rootView.findViewById(R.id.pw_loading);
        loadingProgress = (ProgressBar) rootView.findViewById(R.id.pb_more);
        loadingText = (TextView) rootView.findViewById(R.id.tv_hint_up);
        topBarView = rootView.findViewById(R.id.top_bar_view);
        inputContainer = rootView.findViewById(R.id.input_container);
        loadingLayout.setVisibility(View.INVISIBLE);
        pullRefreshList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    chatPresenter.setScroll(false);
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("UnreadMsgNavi", "onScrollStateChanged SCROLL_STATE_IDLE mScrollingUnreadContinuous, mNavigatingPos : %d, %d",
                                        scrollingUnreadState, navigatePos);
                    }
                    if (navigatePos == -1) {
                        if (scrollingUnreadState == STATE_CONTINUOUS) {
                            scrollingUnreadState = STATE_IDLE;
                        }
                    } else {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug("UnreadMsgNavi", "continue scroll");
                        }
                        if (navigatePos == 0) {
                            chatListView.setSelection(navigatePos);
                        } else {
                            chatListView.setSelectionFromTop(navigatePos, scrollOffsetPx);
                        }
                    }
                    if (view.getLastVisiblePosition() != view.getCount() - 1) {
                        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    } else {
                        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    }
                    if (isListAtTop() && !historyLoaded) {
                        loadingLayout.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.VISIBLE);
                        loadingText.setText("加载中...");
                        final T anchorMsg = messageAdapter != null && messageAdapter.getMessages() != null && messageAdapter.getMessages().size() > 0 ? messageAdapter.getMessages().get(0) : null;
                        final int count = view.getTag() != null && view.getTag() instanceof Integer ? ((int) view.getTag()) : 20;
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug("UnreadMsgNavi", "ready to get history msg. count : %d", count);
                        }
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                chatPresenter.onMessageClick(anchorMsg, count);
                            }
                        }, 1000);
                    }
                } else {
                    chatPresenter.setScroll(true);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (messageAdapter != null && (messageAdapter.getMessages() != null) && !messageAdapter.getMessages().isEmpty() &&
                                isLastUnread(firstVisibleItem)) {
                    navigatePos = -1;
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("UnreadMsgNavi", "reach last unread.");
                    }
                    if (navigateUnreadBtn != null && (navigateUnreadBtn.getVisibility() == View.VISIBLE)) {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug("UnreadMsgNavi", "reach last unread. dismiss navigate unread btn");
                        }
                        navigateUnreadBtn.setVisibility(View.GONE);
                    }
                }
            }
        });

        internetStatusBar = rootView.findViewById(R.id.internet_status_bar);
        internetWifiIcon = (RecycleImageView) internetStatusBar.findViewById(R.id.internet_net_wifi);
        ImageLoader.loadResource(R.drawable.im_hello_btn_msg_resend_normal,internetWifiIcon, ImageOptions.defaultOptions());

        connectStatusText = (TextView) internetStatusBar.findViewById(R.id.text_change_connect);
        internetStatusBar.setOnClickListener(internetBarClickListener);

        chatListView = pullRefreshList.getRefreshableView();

        // 加入上面的按钮
        emoticonBtn = (Button) rootView.findViewById(R.id.btn_emoticon);
        keyboardBtn = (Button) rootView.findViewById(R.id.btn_keyboard);
        sendBtn = (Button) rootView.findViewById(R.id.btn_send);
        arrowBtn = (ImageButton) rootView.findViewById(R.id.arrow_src_btn);

        voiceContainer = (LinearLayout) rootView.findViewById(R.id.btn_voice_view);
        voiceBtn = (Button) rootView.findViewById(R.id.btn_voice);
        touchVoiceBtn = (ImTouchVoiceButton) rootView.findViewById(R.id.voice_touch_btn);
        voiceProgress = (ProgressBar) rootView.findViewById(R.id.progress_id_bg);
        voiceTipText = (TextView) rootView.findViewById(R.id.text_tip);
        voiceTimeText = (TextView) rootView.findViewById(R.id.ts_voice_time);
        voiceChatLayout = (LinearLayout) rootView.findViewById(R.id.voice_chat_linearlayout);
        allScreenView = rootView.findViewById(R.id.all_view);

        imageBtn = rootView.findViewById(R.id.btn_image);
        dismissView = rootView.findViewById(R.id.dismiss_view);

        inputEditText = (SafeTextView) rootView.findViewById(R.id.et_input);
        messageAdapter = new PaoSaoChatAdapter<T>(getActivity());
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        officialNoticeText = (TextView) rootView.findViewById(R.id.tv_official_msg_notice);
        navigateUnreadBtn = (Button) rootView.findViewById(R.id.navigate_unread_msg_btn);

        View btnGather = rootView.findViewById(R.id.btn_gather);
        View btnRedbag = rootView.findViewById(R.id.btn_redbag);
        View btnPic = rootView.findViewById(R.id.btn_pic);
        View btnPho = rootView.findViewById(R.id.btn_pho);
        btnGather.setVisibility(View.GONE);
        // 角色为 1 或 2 时显示集合按钮
        PaoSaoApi paoSaoApi = CoreApiManager.getInstance().getApi(PaoSaoApi.class);
        if(paoSaoApi != null){
            Map map=paoSaoApi.getUserInfoMap();
            if(map.containsKey("paosaorole")){
                try{
                    int paosaorole= Integer.valueOf(map.get("paosaorole").toString());
                    if(paosaorole == 1 || paosaorole == 2) {
                        btnGather.setVisibility(View.VISIBLE);
                    }
                }catch (Throwable e){
                    Logger.error("paosao","error="+e);
                }
            }
        }
        btnGather.setOnClickListener(toolbarClickListener);
        btnRedbag.setOnClickListener(toolbarClickListener);
        btnPic.setOnClickListener(toolbarClickListener);
        btnPho.setOnClickListener(toolbarClickListener);

        bottomFunctionLayout = rootView.findViewById(R.id.layout_bottom_function);
    }

    View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.btn_gather:  // 集合
                    onGatherClick();
                    break;
                case R.id.btn_redbag: // 红包
                    onRedBagClick();
                    break;
                case R.id.btn_pic:  // 图片
                    PhotoPickerApi photoApi = CoreApiManager.getInstance().getApi(PhotoPickerApi.class);
                    photoApi.takePhoto(getActivity(), 2010,3,1);
                    break;
                case R.id.btn_pho:  // 拍照
                    PhotoPickerApi photoPickerApi = CoreApiManager.getInstance().getApi(PhotoPickerApi.class);
                    photoPickerApi.takePhoto(getActivity(), 2011,1,1);
                    break;
            }
        }
    };

    TextView officialNoticeText;
    public void setOfficialNoticeVisible(boolean visible){
        if(officialNoticeText != null){
            officialNoticeText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setInputLengthLimit() {
        inputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2048)});
    }

    public void initChannelIndicate(boolean visible) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "zs -- initSignVisible sign ");
        }

        channelIndicateLayout = (RelativeLayout) rootView.findViewById(R.id.channel_chat_indicate_layout);
        channelIndicateLayout.setVisibility(View.GONE);

        channelIndicateText = (MarqueeTextView) rootView.findViewById(R.id.channel_indicate_text);
        channelIndicateText.startMarquee();
        channelIndicateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chatPresenter.reportLiveEnter();
            }
        });
    }

    @Override
    public void setChannelIndicator(boolean bshow, String text) {
        if (bshow) {
            channelIndicateLayout.setVisibility(View.VISIBLE);
            channelIndicateText.setText(text);
        } else {
            channelIndicateLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateFriendInfo(ImFriendInfo friendInfo) {
        messageAdapter.addFriendInfo(friendInfo);
    }

    @Override
    public void refreshAdapter() {
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onImStateChanged(boolean isLiving, IImLoginClient.ImState imState) {
        if (internetStatusBar != null) {
            if (imState == IImLoginClient.ImState.Logined) {
                internetStatusBar.setVisibility(View.GONE);
                if(isLiving){
                    channelIndicateLayout.setVisibility(View.VISIBLE);
                }
            } else if (imState == IImLoginClient.ImState.Disconnect || imState == IImLoginClient.ImState.Failed) {
                internetStatusBar.setVisibility(View.VISIBLE);
                if (checkNetToast()) {
                    connectStatusText.setText(R.string.im_internet_connect_fail);
                    chatPresenter.isLoginMode = true;
                } else {
                    connectStatusText.setText(R.string.im_internet_connect_normal);
                    chatPresenter.isLoginMode = false;
                }
                if(isLiving){
                    channelIndicateLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void updateNetworkStatus(boolean isLiving, boolean havaNetWork) {
        if (internetStatusBar != null) {
            internetStatusBar.setVisibility(havaNetWork ? View.GONE : View.VISIBLE);
            if (checkNetToast()) {
                connectStatusText.setText(R.string.im_internet_connect_fail);
                chatPresenter.isLoginMode = true;
            } else {
                connectStatusText.setText(R.string.im_internet_connect_normal);
                chatPresenter.isLoginMode = false;
            }
            if(isLiving){
                channelIndicateLayout.setVisibility(havaNetWork ? View.VISIBLE : View.GONE);
            }

        }
    }

    private boolean isLastUnread(int position) {
        T message = messageAdapter.getSelectedMessage();
        T lastMessage = messageAdapter.getMessageAt(position);
        if (lastMessage != null) {
            boolean b1 = message != null && message.equals(lastMessage);
            boolean b2 = position == ChatAdapter.UNREAD_POSITION && lastMessage.readType == 16;
            return b1 || b2;
        }
        return false;
    }

    private boolean historyLoaded = false;
    private volatile int navigatePos = -1;

    private void registerRichTextCallbacks() {
        RichTextManager.getInstance().setOnSpanClickListener(RichTextManager.Feature.VOICE, new RichTextFilter.OnSpanClickListener() {
            public void onSpanClick(@Nullable View view, @Nullable Object obj) {
                if (obj instanceof VoiceMessageDetector.VoiceMsgPayload) {
                    String path = ((VoiceMessageDetector.VoiceMsgPayload) obj).path;
                    if (ImageMessageParser.isRemoteUrl(path))
                    {

                    }
                }
            }
        });
        RichTextManager.getInstance().setOnSpanClickListener(RichTextManager.Feature.IMAGE, new RichTextFilter.OnSpanClickListener() {

            public void onSpanClick(@Nullable View view, @Nullable Object obj) {
                if (obj instanceof MediaFilter.MediaInfo) {
                    if (ImageMessageParser.isRemoteUrl(((MediaFilter.MediaInfo) obj).content)) {
                        MediaFilter.MediaInfo mediaInfo = (MediaFilter.MediaInfo) obj;
                        if (ImageLoader.findInCache(mediaInfo.content) != null) {
                            chatPresenter.onMediaSelected(mediaInfo.content, mediaInfo);
                        }
                    } else {
                        if (((MediaFilter.MediaInfo) obj).progress == -1) {
                            MediaFilter.MediaInfo mediaInfo = (MediaFilter.MediaInfo) obj;
                            ImMsgInfo msgInfo = (ImMsgInfo) chatPresenter.getMessages().get(mediaInfo.content);
                            if (msgInfo == null) {
                                msgInfo = messageAdapter.findMessageByText(ImageMessageParser.buildMessageText(mediaInfo.content));
                            }
                            if (msgInfo == null) {
                                msgInfo = chatPresenter.buildMessage(mediaInfo);
                                if (null == msgInfo) {
                                    return;
                                }
                            }
                            chatPresenter.onMessageSent((T) msgInfo, mediaInfo.content);
                        }
                    }
                }
            }
        });

        RichTextManager.getInstance().setOnSpanClickListener(RichTextManager.Feature.CHANNELAIRTICKET, new RichTextFilter.OnSpanClickListener() {
            @Override
            public void onSpanClick(@Nullable View view, @Nullable Object obj) {
                if (obj instanceof TicketParser.TicketInfo) {
                    TicketTextParser.ChannelTicketInfo ticketEvent = (TicketTextParser.ChannelTicketInfo) obj;
                    String ssid = ticketEvent.getSid() + "";
                    String subssid = ticketEvent.getSubSid() == ticketEvent.getSid() ? "0" : ticketEvent.getSubSid() + "";
                    ImNavigationUtils.startLiveRoomAfterTicket(getContext(), ssid, subssid, "12011", getHandler());
                }
            }
        });

        RichTextManager.getInstance().setOnSpanClickListener(RichTextManager.Feature.GROUPTICKET, new RichTextFilter.OnSpanClickListener() {
            @Override
            public void onSpanClick(@Nullable View view, @Nullable Object obj) {
                if (obj instanceof TicketParser.TicketInfo) {
                    ChannelLinkParser.GroupTicketEvent ticketEvent = (ChannelLinkParser.GroupTicketEvent) obj;
                    chatPresenter.onGroupTicketClick(ticketEvent);
                }
            }
        });
    }

    private void setListeners() {
        allScreenView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Logger.isLogLevelAboveVerbose()) {
                    Logger.verbose(this, "zs --- allScreenView is VISIBLE");
                }
            }
        });
        
        emoticonBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showEmoticonPanel();
            }
        });

        keyboardBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showKeyboardInput();
            }
        });

        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Logger.info(this, "sendMessage");
                sendTextMessage();
            }
        });

        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleBottomFunction();
            }
        });

        inputEditText.addTextChangedListener(inputTextWatcher);

        try {
            inputEditText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        if (isVoiceMode) {
                            toggleVoiceMode();
                        }
                        if (emoticonPanel != null && emoticonPanel.getVisibility() == View.VISIBLE) {
                            emoticonPanel.setVisibility(View.GONE);
                        }
                        emoticonBtn.setVisibility(View.VISIBLE);
                        keyboardBtn.setVisibility(View.GONE);
                        bottomFunctionLayout.setVisibility(View.GONE);
                        restoreScrollMode();
                    }
                    return false;
                }
            });

            inputEditText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return false;
                }
            });

        } catch (Exception e) {
            Logger.exception(this, e);
        }

        // 弹出的对话框
        pullRefreshList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "onItemLongClick " + position);
                }
                if (pullRefreshList.getRefreshableView().getHeaderViewsCount() > 0) {
                    position = position - pullRefreshList.getRefreshableView().getHeaderViewsCount();
                }
                T msg = messageAdapter.getMessageAt(position);
                String title = "";
                if (msg != null) {
                    title = msg.nickName;
                    if (TextUtils.isEmpty(title) && messageAdapter.getFriendInfo(msg.getSendUid()) != null) {
                        title = messageAdapter.getFriendInfo(msg.getSendUid()).nickName;
                    }
                }
                List<ButtonItem> headerBtnList = new ArrayList<ButtonItem>();
                if (!chatPresenter.canSendVoice() || msg == null || !VoiceMessageDetector.isVoiceMessage(msg.msgText)) {
                    final int clickPosition = position;
                    ButtonItem copyBtn = new ButtonItem(getString(R.string.im_str_copy), new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            onMessageAction(clickPosition, 0);
                        }
                    });
                    headerBtnList.add(copyBtn);
                }
                final int deletePosition = position;
                ButtonItem deleteBtn = new ButtonItem(getString(R.string.im_str_my_message_delete), new ButtonItem.OnClickListener() {

                    @Override
                    public void onClick() {
                        onMessageAction(deletePosition, 1);
                    }
                });

                ButtonItem cancelBtn = new ButtonItem(getString(R.string.im_str_my_message_clear_confirm_clear), new ButtonItem.OnClickListener() {

                    @Override
                    public void onClick() {
                        onMessageAction(deletePosition, 2);
                    }
                });

                headerBtnList.add(deleteBtn);
                dialogManager.showButtonListDialog(title, headerBtnList, cancelBtn, true, true);
                return true;
            }
        });

        dismissView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissView.setVisibility(View.GONE);
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                if (emoticonPanel.getVisibility() == View.VISIBLE) {
                    emoticonPanel.setVisibility(View.GONE);
                }
                if (voiceChatLayout.getVisibility() == View.VISIBLE) {
                    voiceChatLayout.setVisibility(View.GONE);
                    arrowBtn.setImageResource(R.drawable.im_arrow_up_voice);
                    voicePanelHidden = true;
                }
                if (bottomFunctionLayout.getVisibility() == View.VISIBLE) {
                    bottomFunctionLayout.setVisibility(View.GONE);
                }
                hideKeyboard();

            }
        });
        navigateUnreadBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Object obj = navigateUnreadBtn.getTag();
                int originMessageCount = obj != null && obj instanceof Integer ? ((int) obj) : 0;
                int position = originMessageCount - chatPresenter.lastState;
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug("UnreadMsgNavi", "mNavigateUnreadBtn onclick.. originChatCount, UnreadCount, position : %d, %d, %d",
                                    originMessageCount, chatPresenter.lastState, position);
                }
                if (position >= 0) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("UnreadMsgNavi", "start scroll unread. continuous");
                    }
                    scrollingUnreadState = STATE_CONTINUOUS;
                    navigatePos = position + 1;
                    chatListView.smoothScrollToPositionFromTop(position + 1, scrollOffsetPx);
                } else {
                    navigatePos = 0;
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug("UnreadMsgNavi", "start scroll unread. wait");
                    }
                    scrollingUnreadState = STATE_WAITING;
                    chatListView.setTag(Integer.valueOf(Math.abs(position) + 5));
                    chatListView.smoothScrollToPosition(0);
                }
                view.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onUnreadCountChanged(int unreadCount) {
        if (chatPresenter.lastState <= -1) {
            if (unreadCount < 10) {
                navigateUnreadBtn.setVisibility(View.GONE);
            } else {
                navigateUnreadBtn.setVisibility(View.VISIBLE);
                navigateUnreadBtn.setText(getString(R.string.im_str_msg_navigate_unread_btn_txt, unreadCount));
            }
            if (unreadCount >= 300) {
                chatPresenter.lastState = 300;
            } else {
                chatPresenter.lastState = unreadCount;
            }
            navigateUnreadBtn.setTag(messageAdapter.getCount());
        }
    }


    protected void initPullToRefresh() {
        pullRefreshList.setMode(PullToRefreshBase.Mode.DISABLED);
        pullRefreshList.setScrollingWhileRefreshingEnabled(true);
        pullRefreshList.setAdapter(messageAdapter);
        pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                T msg = messageAdapter.getMessages().size() > 0 ? messageAdapter.getMessages().get(0) : null;
                chatPresenter.onMessageClick(msg, 20);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        pullRefreshList.onRefreshComplete();
                    }
                }, 3000);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
    }

    private EmoticonPanel emoticonPanel;
    // 初始化表情面板
    private void initEmoticonPanel() {
        emoticonPanel = new EmoticonPanel(getContext(), rootView.findViewById(R.id.emoticonPanel),
                new EmoticonPanel.OnSendListener() {
                    @Override
                    public void onSend(String emoticoncode) {
                        sendTextMessage();
                    }
                }, inputEditText);
    }

    private void showKeyboardInput() {
        keyboardBtn.setVisibility(View.GONE);
        if (bottomFunctionLayout.getVisibility() == View.VISIBLE) {
            bottomFunctionLayout.setVisibility(View.GONE);
        }
        emoticonBtn.setVisibility(View.VISIBLE);
        if (emoticonPanel.getVisibility() == View.VISIBLE) {
            emoticonPanel.setVisibility(View.GONE);
        }

        if (chatPresenter.canSendVoice()) {
            isVoiceMode = false;
            voicePanelHidden = false;
            if (voiceChatLayout.getVisibility() == View.VISIBLE) {
                voiceChatLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    voiceBtn.setBackground(getContext().getResources().getDrawable((R.drawable.im_key_chat_voice)));
                } else {
                    voiceBtn.setBackgroundResource(R.drawable.im_key_chat_voice);
                }
                voiceChatLayout.setVisibility(View.GONE);
                arrowBtn.setVisibility(View.GONE);
                inputEditText.addTextChangedListener(inputTextWatcher);
            }
        }

        inputEditText.requestFocus();
        KeyboardUtil.showSoftInput(getActivity(), inputEditText, 1);
        restoreScrollMode();

    }

    protected void toggleBottomFunction() {
        if (bottomFunctionLayout.getVisibility() == View.GONE) {
            keyboardBtn.setVisibility(View.GONE);
            emoticonBtn.setVisibility(View.VISIBLE);
            if (emoticonPanel.getVisibility() == View.VISIBLE) {
                emoticonPanel.setVisibility(View.GONE);
            }
            KeyboardUtil.hideSoftInput(getContext(), inputEditText);
            bottomFunctionLayout.setVisibility(View.VISIBLE);
            dismissView.setVisibility(View.VISIBLE);
        } else {
            bottomFunctionLayout.setVisibility(View.GONE);
            dismissView.setVisibility(View.GONE);
        }
    }

    protected void showEmoticonPanel() {
        keyboardBtn.setVisibility(View.VISIBLE);
        emoticonBtn.setVisibility(View.GONE);
        if (bottomFunctionLayout.getVisibility() == View.VISIBLE) {
            bottomFunctionLayout.setVisibility(View.GONE);
        }

        if (chatPresenter.canSendVoice()) {
            voicePanelHidden = false;
            isVoiceMode = false;
            voiceContainer.setVisibility(View.VISIBLE);
            if (voiceChatLayout.getVisibility() == View.VISIBLE || arrowBtn.getVisibility() == View.VISIBLE) {
                voiceChatLayout.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    voiceBtn.setBackground(getContext().getResources().getDrawable((R.drawable.im_key_chat_voice)));
                } else {
                    voiceBtn.setBackgroundResource(R.drawable.im_key_chat_voice);
                }
                voiceChatLayout.setVisibility(View.GONE);
                arrowBtn.setVisibility(View.GONE);
                inputEditText.addTextChangedListener(inputTextWatcher);
            }
            if (inputEditText != null) {
                if (!TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
                    voiceContainer.setVisibility(View.GONE);
                    sendBtn.setTextColor(getContext().getResources().getColor(604897559));
                    sendBtn.setBackgroundResource(2130837562);
                }
            }

        }
        if (emoticonPanel.getVisibility() != View.VISIBLE) {
            KeyboardUtil.hideSoftInput(getContext(), inputEditText);
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    emoticonPanel.setVisibility(View.VISIBLE);
                }
            }, 100);
        }
        restoreScrollMode();
    }

    private void restoreScrollMode(){
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        dismissView.setVisibility(View.VISIBLE);
    }


    /* ***************************************** 语音 ***************************************** */
    private ProgressBar voiceProgress;
    private TextView voiceTipText;
    private TextView voiceTimeText;
    private boolean isVoiceMode = false;
    private boolean voicePanelHidden = false;

    protected void toggleVoiceMode() {
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        isVoiceMode = !isVoiceMode;
        arrowBtn.setVisibility(View.VISIBLE);
        voiceContainer.setVisibility(View.VISIBLE);
        if (isVoiceMode) { // Voice mode toggled
            dismissView.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                voiceBtn.setBackground(getContext().getResources().getDrawable((R.drawable.im_btn_keyboard)));
            } else {
                voiceBtn.setBackgroundResource(R.drawable.im_btn_keyboard);
            }
            arrowBtn.setImageResource(R.drawable.im_arrow_down_voice);

            if (keyboardBtn.getVisibility() == View.VISIBLE) {
                keyboardBtn.setVisibility(View.GONE);
                emoticonBtn.setVisibility(View.VISIBLE);
            }
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    voiceChatLayout.setVisibility(View.VISIBLE);
                }
            }, 100);
            KeyboardUtil.hideSoftInput(getContext(), inputEditText);
            inputEditText.removeTextChangedListener(inputTextWatcher);
            voicePanelHidden = false;
        } else {
            dismissView.setVisibility(View.GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                voiceBtn.setBackground(getContext().getResources().getDrawable((R.drawable.im_key_chat_voice)));
            } else {
                voiceBtn.setBackgroundResource(R.drawable.im_key_chat_voice);
            }
            showKeyboardInput();
            voiceChatLayout.setVisibility(View.GONE);
            arrowBtn.setVisibility(View.GONE);
            inputEditText.removeTextChangedListener(inputTextWatcher);
            inputEditText.addTextChangedListener(inputTextWatcher);
            voicePanelHidden = true;
        }
        if (emoticonPanel.getVisibility() == View.VISIBLE) {
            emoticonPanel.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            Logger.info(this, "return is not ok,resultCode=%d", resultCode);
            return;
        }
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case 2011:// 拍照
            case 2010:
                String[] list = data.getStringArrayExtra("portrait_clip_key");
                if (!isNetworkAvailable()) {
                    for (int i = 0; i < list.length; i++) {
                        FileUtil.deleteFile(list[i]);
                    }
                    checkNetToast();
                    return;
                }
                for (int i = 0; i < list.length; i++) {
                    String photoPath = list[i];
                    if (!TextUtils.isEmpty(photoPath)) {
                        chatPresenter.onTextChanged(photoPath);
                    } else {
                        Logger.error("hjinw", "no picture info.");
                    }
                }
                break;
        }
    }

    protected void sendTextMessage() {
        String text = inputEditText.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            if (!isNetworkAvailable()) {
                checkNetToast();
                return;
            }
            chatPresenter.canSendMessage(text);
        } else {
            Toast.makeText(getContext(), getString(R.string.im_str_chat_input_tip), Toast.LENGTH_SHORT).show();
        }
        inputEditText.setText("");
    }

    public TextWatcher inputTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                if (chatPresenter.canSendVoice()) {
                    voiceContainer.setVisibility(View.VISIBLE);
                }
                sendBtn.setTextColor(getContext().getResources().getColor(R.color.im_no_girl));
                sendBtn.setBackgroundResource(R.drawable.im_btn_send_grey);
            } else {
                voiceContainer.setVisibility(View.GONE);
                sendBtn.setTextColor(getContext().getResources().getColor(604897559));
                sendBtn.setBackgroundResource(2130837562);

                RichTextManager.getInstance().applyFeatures(getContext(), s, chatPresenter.features);
            }
        }
    };

    /* ********************************* 网络不可用的连接 ******************************************** */
    public View.OnClickListener internetBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            chatPresenter.openNetworkSettings();
        }
    };

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        if (chatPresenter.loginUserId != uid) {
            finish();
        }
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState oldState, IConnectivityCore.ConnectivityState newState) {
        if (newState == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            if (internetStatusBar != null) {
                if (connectStatusText != null) {
                    connectStatusText.setText(R.string.im_internet_connect_normal);
                    internetStatusBar.setVisibility(View.VISIBLE);
                    chatPresenter.isLoginMode = false;
                }
            }
        } else {
            if (internetStatusBar != null) {
                internetStatusBar.setVisibility(View.GONE);
            }
        }
    }

    /* ********************************* 语音 ******************************************** */
    public void initVoiceInput() {
        if (chatPresenter.canSendVoice()) {
            voiceContainer.setVisibility(View.VISIBLE);
        }
        bindVoiceListeners();
    }

    public void bindVoiceListeners() {

        voiceProgress.setMax(30);
        voiceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVoiceMode();
            }
        });

        arrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                voicePanelHidden = !voicePanelHidden;
                if (voicePanelHidden) {
                    dismissView.setVisibility(View.GONE);
                    arrowBtn.setImageResource(R.drawable.im_arrow_up_voice);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        voiceBtn.setBackground(getContext().getResources().getDrawable((R.drawable.im_btn_keyboard)));
                    } else {
                        voiceBtn.setBackgroundResource(R.drawable.im_btn_keyboard);
                    }
                    voiceChatLayout.setVisibility(View.GONE);
                    isVoiceMode = true;
                } else {
                    dismissView.setVisibility(View.VISIBLE);
                    arrowBtn.setImageResource(R.drawable.im_arrow_down_voice);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        voiceBtn.setBackground(getContext().getResources().getDrawable((R.drawable.im_btn_keyboard)));
                    } else {
                        voiceBtn.setBackgroundResource(R.drawable.im_btn_keyboard);
                    }
                    voiceChatLayout.setVisibility(View.VISIBLE);

                    isVoiceMode = true;
                }

                if (emoticonPanel.getVisibility() == View.VISIBLE) {
                    emoticonPanel.setVisibility(View.GONE);
                }

            }
        });

        touchVoiceBtn.setListener(new ImTouchVoiceButton.OnVoiceTouchListener() {

            private boolean tooShortVoiceFlag = false;

            @Override
            public void onTouchDown() {
                if (!CoreFactory.getCore(IMobileLiveCore.class).isRecordPermissionGranted()) {

                    String text = getString(R.string.im_str_perssion_tip);
                    requireDialogManager().showDialog(new OkDialog(text, true, new OkDialogListener() {
                        @Override
                        public void onOk() {

                        }
                    }));
                } else {
                    if (isVoiceTooShort()) {
                        tooShortVoiceFlag = true;
                        if (!Logger.isLogLevelAboveVerbose()) {
                            Logger.verbose(getActivity(), "zs -- filter  button time is too short");
                        }
                    } else {
                        tooShortVoiceFlag = false;
                        voiceTipText.setText(getResources().getString(R.string.im_str_cancel_send_voice));
                        allScreenView.setVisibility(View.VISIBLE);// 显示语音动画的布局

                        if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
                            ICoreManagerBase.getCore(ISayHelloCore.class).
                                    updateChannelSids();
                            handler.postDelayed(voiceStartRunnable, 1000);
                        } else {
                            chatPresenter.onStart();
                            handler.post(voiceTimerRunnable);
                        }
                    }
                }
            }

            @Override
            public void onTouchUp(boolean lessThanMin) {
                if (CoreFactory.getCore(IMobileLiveCore.class).isRecordPermissionGranted()) {
                    requireDialogManager().dismissDialog();
                }
                voiceTipText.setText(getResources().getString(R.string.im_str_press_say_voice));
                voiceTimeText.setText("");
                allScreenView.setVisibility(View.GONE);

                handler.removeCallbacks(voiceStartRunnable);
                long lastTime = System.currentTimeMillis();
                lastVoiceTimeMs = lastTime;

                if (!tooShortVoiceFlag) {
                    chatPresenter.onVisibilityChanged(lessThanMin);
                    handler.removeCallbacks(voiceTimerRunnable);
                    voiceProgress.setProgress(0);
                }

            }

            @Override
            public void onMoveOut() {
                if (CoreFactory.getCore(IMobileLiveCore.class).isRecordPermissionGranted()) {
                    voiceTipText.setText(getResources().getString(R.string.im_str_cancel_send_voice));
                    requireDialogManager().showDialog(new VoiceDialog("松手取消发送", true, null));
                }
            }

            @Override
            public void onMoveIn() {
                requireDialogManager().dismissDialog();
                voiceTipText.setText(getResources().getString(R.string.im_str_cancel_send_voice));
            }
        });
    }

    int voiceSeconds = 0;
    private Handler handler = new Handler();
    private Runnable voiceStartRunnable = new Runnable() {
        @Override
        public void run() {
            chatPresenter.onStart();
            handler.post(voiceTimerRunnable);
        }
    };
    private Runnable voiceTimerRunnable = new Runnable() {
        @Override
        public void run() {
            voiceSeconds = voiceProgress.getProgress();
            ++voiceSeconds;
            if ((voiceSeconds) > 20 && (30 >= (voiceSeconds))) {
                voiceTimeText.setText("00:0" + (30 - voiceSeconds));
            } else if (voiceSeconds == 20) {
                voiceTimeText.setText("00:" + (30 - voiceSeconds));
            }
            voiceProgress.setProgress(voiceSeconds);
            handler.postDelayed(this, 1000);
            if ((voiceSeconds) >= 31) {
                touchVoiceBtn.setStop();
                chatPresenter.onVisibilityChanged(true);// 语音结束的时候，这个函数最好跟touchVoiceBtn.setStop一起调用
                ToastUtil.showToast(getContext(),getResources().getString(R.string.im_str_voice_times_up));

                voiceProgress.setProgress(0);
                voiceTimeText.setText("");
                voiceTipText.setText(getResources().getString(R.string.im_str_press_say_voice));

                allScreenView.setVisibility(View.GONE);
                handler.removeCallbacks(voiceTimerRunnable);
                chatPresenter.onVisibilityChanged(true);
                requireDialogManager().dismissDialog();
            }
        }
    };

    private void updateVoiceVisibility() {
        if (chatPresenter.canSendVoice()) {
            voiceContainer.setVisibility(View.VISIBLE);
        } else {
            voiceContainer.setVisibility(View.GONE);
            if (voiceChatLayout.getVisibility() == View.VISIBLE) {
                voiceChatLayout.setVisibility(View.GONE);
            }
            arrowBtn.setVisibility(View.GONE);
        }
    }

    public long voiceMinIntervalMs = 500;
    public long lastVoiceTimeMs = 0;
    protected boolean isVoiceTooShort() {
        long nowTime = System.currentTimeMillis();

        if ((nowTime - lastVoiceTimeMs) > voiceMinIntervalMs) {
            lastVoiceTimeMs = nowTime;
            return false;
        } else {
            return true;
        }
    }

    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    public Intent getIntent() {
        return getActivity().getIntent();
    }

    @Override
    public void finish() {
        getActivity().finish();
    }

    @Override
    public void toast(int stringRes) {
        toast(getString(stringRes));
    }

    public View getCurrentFocus() {
        return getActivity().getCurrentFocus();
    }

    public void hideKeyboard() {
        View focusView = getCurrentFocus();
        if (focusView != null) {
            hideSoftInput(focusView);
        }
    }



    public void hideSoftInput(View view) {
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected abstract T createMessageTemplate();

}
