/*
 * Hosts the chat screen: a title bar with an online-state label and popup, a connection status
 * bar, and a three-page pager of message, friend and group fragments with a matching tab strip.
 * The activity is the view for a ChatPresenterImpl created with it, and onCreate wires that
 * presenter before building anything, because initTitleBar reads presenter.isDialogShowing() and
 * the pager opens at presenter.getDisplayState(). Core events for connectivity and unread counts
 * arrive through @CoreEvent methods and go to the presenter, while the ChatSettingView methods
 * change the status bar text, the online label and the first tab's red dot. The same tabs list
 * feeds the adapter, which keeps its own copy that updateTabs replaces.
 */
package com.yy.mobile.plugin.im.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.FixedPageFragmentAdapter;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.ILoginCore;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IMineMessageClient;
import com.yy.mobile.plugin.im.core.ImLoginService;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.ImLoginCore;
import com.yy.mobile.plugin.im.ui.popup.OnlineStatePopup;
import com.yy.mobile.plugin.im.ui.dialog.AirTicketShareDialog;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.notify.NotifyCenter;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.pager.SelectedViewPager;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.LastLoginAccountInfo;
import com.garvato.core.live.gson.MenuInfo;
import com.garvato.core.user.UserInfo;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的聊天页面，包括好友列表，消息列表等
 */
public class MyChatActivity extends BaseActivity implements ChatSettingView {


    public static final String KEY_SHARE_CHANNEL_SID = "SHARE_CHANNEL_SID";
    public static final String KEY_SHARE_CHANNEL_SSID = "SHARE_CHANNEL_SSID";
    public static final String KEY_IS_SHARE_AIR_TICKET = "IS_SHARE_AIR_TICKET";
    /**
     * Int extra read in onCreate and passed to presenter.setDisplayState; the pager then opens at
     * presenter.getDisplayState().
     */
    public static final String KEY_NAV_ID = "key_navid";

    private static final String LOG_TAG = "MyChatActivity";
    /**
     * Keeps up to two pages on each side of the current one alive, so with three tabs every
     * fragment stays created whichever page is shown.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 2;
    /**
     * Tab titles in pager order: index 0 messages, 1 friends, 2 groups; TabPagerAdapter.getItem
     * and the add button's click handler depend on this order.
     */
    private static final String TAB_TITLE_FIRST = "消息";
    private static final String TAB_TITLE_SECOND = "好友";
    private static final String TAB_TITLE_THIRD = "群组";

    private SelectedViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private TextView onlineStateView;
    private TextView titleView;
    private SimpleTitleBar titleBar;
    private RecycleImageView wifiIcon;
    private View internetStatusBar;
    private TextView connectStatusText;

    /**
     * Shared tab model, filled once by initTabs and copied into the adapter; setLoading edits
     * entry 0 here and pushes the whole list again through updateTabs.
     */
    private List<TabInfo> tabs = new ArrayList<>();
    private TabPagerAdapter pagerAdapter;
    /**
     * Created with the activity so it exists before onCreate calls setView and register; onDestroy
     * unregisters it.
     */
    private final ChatPresenterImpl presenter = new ChatPresenterImpl();

    // 点击标题时弹出在线状态选择框
    private View.OnTouchListener onlineStateTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false does not consume the event, so the view's own touch handling still
            // runs after the popup is requested.
            showOnlineStatePopup();
            return false;
        }
    };

    private View.OnClickListener internetStatusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Tapping the connection status bar hands the decision to presenter.handleLoginAction.
            presenter.handleLoginAction();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_my_chat);

        // The view must be set and the presenter registered, and the share mode set just below,
        // before initTitleBar runs, since the title bar layout depends on
        // presenter.isDialogShowing().
        presenter.setView(this);
        presenter.register();

        // Share mode comes from the launching intent on a fresh start and from the saved bundle
        // after recreation; onSaveInstanceState writes the same key, so the mode survives
        // recreation. A missing key reads as false either way.
        if (savedInstanceState == null) {
            presenter.setActive(getIntent().getBooleanExtra("my_chat_is_share", false));
        } else {
            presenter.setActive(savedInstanceState.getBoolean("my_chat_is_share"));
        }
        initTitleBar();
        // 初始化与服务器的连接状态显示视图
        internetStatusBar = findViewById(R.id.internet_status_bar);
        wifiIcon = (RecycleImageView) internetStatusBar.findViewById(R.id.internet_net_wifi);
        // Loads a fixed drawable into the status bar icon through the image loader with default
        // options.
        ImageLoader.loadImage(R.drawable.im_hello_btn_msg_resend_normal, wifiIcon, ImageOptions.defaultOptions());
        connectStatusText = (TextView) internetStatusBar.findViewById(R.id.text_change_connect);
        internetStatusBar.setOnClickListener(internetStatusClickListener);

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.my_chat_top_tabs);
        // Colours each tab's text by its selected flag; the tab_text view looked up here is the
        // one createTabView fills with the tab name.
        tabStrip.setTabDecorator(new PagerSlidingTabStrip.cun() {
            @Override
            public void voo(int i, boolean selected, View tabView) {
                TextView tab = (TextView) tabView.findViewById(R.id.tab_text);
                if (selected) {
                    tab.setTextColor(getResources().getColor(R.color.im_color_title_text_selected));
                } else {
                    tab.setTextColor(getResources().getColor(R.color.im_color_title_text_normal));
                }
            }
        });
        viewPager = (SelectedViewPager) findViewById(R.id.viewPager);
        // Without extras the presenter keeps its own display state; with extras but no KEY_NAV_ID,
        // getInt returns 0, which selects the messages tab.
        if (getIntent().getExtras() != null) {
            int navId = getIntent().getExtras().getInt(KEY_NAV_ID);
            presenter.setDisplayState(navId);
        }

        // Tabs must exist before the adapter is built, because the adapter copies the list in its
        // constructor and takes its page count from that copy.
        initTabs();

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        // Passing false skips the scroll animation, so the page chosen through KEY_NAV_ID appears
        // directly.
        viewPager.setCurrentItem(presenter.getDisplayState(), false);
        // Indicator length is fixed at twice 16sp converted to pixels, the same for every tab
        // index; with a scaled density of 3 that is 2 * 48 = 96 pixels.
        tabStrip.setIndicatotLengthFetcher(new PagerSlidingTabStrip.cur() {
            @Override
            public float vom(int i) {
                return 2 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16f, getResources().getDisplayMetrics());
            }
        });
    }

    @CoreEvent(coreClientClass = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState from, IConnectivityCore.ConnectivityState to) {
        // Forwards both the previous and the new connectivity state to the presenter unchanged.
        presenter.onConnectivityChanged(from, to);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves share mode under the key onCreate reads back on recreation.
        outState.putBoolean("my_chat_is_share", presenter.isDialogShowing());
    }

    private void initTabs() {
        // Only fills an empty list, so repeated calls from setLoading add no duplicate tabs; every
        // red dot starts off.
        if (tabs != null && tabs.size() <= 0) {
            TabInfo message = new TabInfo();
            message.tabName = TAB_TITLE_FIRST;
            message.isRedDot = false;
            TabInfo friends = new TabInfo();
            friends.tabName = TAB_TITLE_SECOND;
            friends.isRedDot = false;
            TabInfo group = new TabInfo();
            group.tabName = TAB_TITLE_THIRD;
            group.isRedDot = false;
            tabs.add(message);
            tabs.add(friends);
            tabs.add(group);
        }
    }

    private void initTitleBar() {
        // The same call is made in onKeyDown, where its return value is used to hide a visible
        // search.
        SearchEntry.getInstance().attachSearchFragment(this, presenter);
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftImageBtn(R.drawable.im_top_btn_back_normal, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated with a null parent and handed to setCenterView rather than attached here.
        View titleCenterView = layoutInflater.inflate(R.layout.im_activity_my_chat_top_center_onlinestate, null);
        titleBar.setCenterView(titleCenterView);
        titleView = (TextView) titleCenterView.findViewById(R.id.mychat_title_center_text);
        titleView.setTextColor(getResources().getColor(R.color.im_top_text_color));
        // In share mode the title shows the share-channel string, the online label is hidden and
        // no add button or popup listener is set; otherwise the title gets the online label, touch
        // listeners and an add button.
        if (presenter.isDialogShowing()) {
            titleView.setText(getString(R.string.im_share_channel));
            onlineStateView = (TextView) titleCenterView.findViewById(R.id.mychat_title_center_onlinestate);
            onlineStateView.setVisibility(View.GONE);
        } else {
            titleView.setText("我的聊天");
            onlineStateView = (TextView) titleCenterView.findViewById(R.id.mychat_title_center_onlinestate);
            onlineStateView.setVisibility(View.VISIBLE);
            onlineStateView.setTextColor(getResources().getColor(R.color.im_top_text_color));
            LastLoginAccountInfo lastLoginInfo = ICoreManagerBase.getCore(ILoginCore.class).getLastLoginAccount();
            // While IM is logged in the label follows the last login account: Invisible shows the
            // invisible label, Online the online label, and any other or missing state leaves the
            // text as inflated; when not logged in it shows the not-connected label.
            if (ImLoginCore.getInstance().isImLoggedIn()) {
                if (lastLoginInfo != null && lastLoginInfo.onlineState != null && lastLoginInfo.onlineState == UserInfo.OnlineState.Invisible) {
                    onlineStateView.setText("(隐身)");
                } else if (lastLoginInfo != null && lastLoginInfo.onlineState != null && lastLoginInfo.onlineState == UserInfo.OnlineState.Online) {
                    onlineStateView.setText("(在线)");
                }
            } else {
                onlineStateView.setText("(未连接)");
            }
            // Both the state label and the title open the popup; showConnectivity later replaces
            // or clears these two listeners.
            onlineStateView.setOnTouchListener(onlineStateTouchListener);
            titleView.setOnTouchListener(onlineStateTouchListener);

            View titleRightView = layoutInflater.inflate(R.layout.im_activity_my_chat_top_right_btn, null);
            titleBar.setRightView(titleRightView);
            ((ImageView) titleRightView.findViewById(R.id.btn_add_friend_group)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 2 opens the add screen with 1 for groups; pages 0 and 1 open it with 0
                    // for friends.
                    if (viewPager.getCurrentItem() == 2) {
                        //加群组
                        ImNavigationUtils.toAddFriendGroup(MyChatActivity.this, 1, "");
                    } else if (viewPager.getCurrentItem() == 1 || viewPager.getCurrentItem() == 0) {
                        // 我的好友
                        ImNavigationUtils.toAddFriendGroup(MyChatActivity.this, 0, "");
                    }
                }
            });
        }
    }

    /**
     * 点击在线状态PopupWindow
     */
    private void showOnlineStatePopup() {
        // Without a last login account nothing is shown and the arrow stays as it is.
        final LastLoginAccountInfo info = ICoreManagerBase.getCore(ILoginCore.class).getLastLoginAccount();
        if (info != null) {
            // Swaps the label's right arrow to the up image while the popup is open, and onDismiss
            // restores the down image; setBounds is needed because setCompoundDrawables draws with
            // the drawable's own bounds.
            Drawable imgPopup = getResources().getDrawable(R.drawable.im_onlinestate_down_btn_up);
            imgPopup.setBounds(0, 0, imgPopup.getMinimumWidth(), imgPopup.getMinimumHeight());
            onlineStateView.setCompoundDrawables(null, null, imgPopup, null);
            int selectDefaultItem = 0;
            // Any state other than Invisible, null included, preselects the online item.
            if (info.onlineState == UserInfo.OnlineState.Invisible) {
                selectDefaultItem = OnlineStatePopup.ITEM_INVISIBLE;
            } else {
                selectDefaultItem = OnlineStatePopup.ITEM_ONLINE;
            }

            OnlineStatePopup popup = new OnlineStatePopup(MyChatActivity.this, selectDefaultItem, new OnlineStatePopup.OnlineStateListener() {
                @Override
                public void onOnlineSelected() {
                    Logger.info(LOG_TAG, "change online state to online");
                    onlineStateView.setText("(在线)");
                    // The label changes at once; the IM core is updated only while IM is logged
                    // in, and the login service is notified only while a last login account
                    // exists, so either step can be skipped on its own.
                    if (ImLoginCore.getInstance().isImLoggedIn()) {
                        ImLoginCore.getInstance().setOnlineState(UserInfo.OnlineState.Online);
                    }
                    if (ICoreManagerBase.getCore(ILoginCore.class).getLastLoginAccount() != null) {
                        ICoreManagerBase.getCore(ImLoginService.class).notifyOnlineState(UserInfo.OnlineState.Online);
                    }

                }

                @Override
                public void onInvisibleSelected() {
                    Logger.info(LOG_TAG, "change online state to Invisible");
                    onlineStateView.setText("(隐身)");
                    // Same steps as the online case, with the invisible state and label.
                    if (ImLoginCore.getInstance().isImLoggedIn()) {
                        ImLoginCore.getInstance().setOnlineState(UserInfo.OnlineState.Invisible);
                    }
                    if (ICoreManagerBase.getCore(ILoginCore.class).getLastLoginAccount() != null) {
                        ICoreManagerBase.getCore(ImLoginService.class).notifyOnlineState(UserInfo.OnlineState.Invisible);
                    }
                }
            });
            // The popup's y offset is the title bar's top on screen plus its height, so it opens
            // just below the bar; a top of 72 and height of 144 give 216.
            int[] titleBarPosition = new int[2];
            titleBar.getLocationOnScreen(titleBarPosition);
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Logger.info(LOG_TAG, "change online state to onDismiss");
                    Drawable imgPopup = getResources().getDrawable(R.drawable.im_onlinestate_down_btn_down);
                    imgPopup.setBounds(0, 0, imgPopup.getMinimumWidth(), imgPopup.getMinimumHeight());
                    onlineStateView.setCompoundDrawables(null, null, imgPopup, null);
                }
            });
            popup.showAtLocation(titleBar, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, titleBarPosition[1] + titleBar.getHeight());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only the value Message changes anything, jumping without animation to page 0; any other
        // value keeps the current page.
        String stringExtra = intent.getStringExtra("my_chat_tab_id");
        if ("Message".equals(stringExtra)) {
            viewPager.setCurrentItem(0, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume this tells the message core the chat page is visible, cancels the
        // notification whose id NotifyCenter holds, and sends a broadcast with a fixed action
        // before refreshing unread counts.
        CoreFactory.getCore(IMineMessageCore.class).onChatPageResume();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NotifyCenter.getInstance().notifyId.get());
        sendBroadcast(new Intent("com.yy.meplus.CLEAR_IM_MSG"));

        presenter.refreshUnreadCount();

        // When isActive() is false the status bar is shown with the normal-connection text.
        if (!isActive() && internetStatusBar != null) {
            internetStatusBar.setVisibility(View.VISIBLE);
            if (connectStatusText != null) {
                connectStatusText.setText(R.string.im_internet_connect_normal);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, pairing the register call in onCreate.
        presenter.unregister();
        super.onDestroy();
    }

    @CoreEvent(coreClientClass = IMineMessageClient.class)
    public void onNewUnreadMsgEntranceCount(int intStrongCount, int intWeakCount) {
        // Builds the log string only when debug logging is enabled.
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(LOG_TAG, "[onNewUnreadMsgEntranceCount] intStrongCount=" + intStrongCount + ", intWeakCount=" + intWeakCount);
        }
        presenter.onUnreadCountChanged(intStrongCount, intWeakCount);
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Uses the first tab's red dot as the loading flag: initTabs refills an empty list, entry
        // 0's isRedDot takes isLoading, and updateTabs copies the list into the adapter and
        // refreshes the strip. Nothing happens until onCreate has built the adapter.
        if (pagerAdapter != null) {
            initTabs();
            if (tabs.get(0) != null) {
                tabs.get(0).isRedDot = isLoading;
                pagerAdapter.updateTabs(tabs);
            }
        }
    }

    @Override
    public void showConnectivity(ImConnectivity connectivity) {
        // The status text follows isActive(): true shows the fail string, false the normal string,
        // whatever the connectivity value.
        if (isActive()) {
            connectStatusText.setText(R.string.im_internet_connect_fail);
        } else {
            connectStatusText.setText(R.string.im_internet_connect_normal);
        }

        Drawable onlineStatusDrawable = null;
        View.OnTouchListener titleTouchListener = null;
        View.OnTouchListener onlineStateTouchListener = null;
        // Offline and Connecting leave the drawable and both listeners null, removing the arrow
        // and stopping touches from opening the popup; Invisible and Online restore the up arrow
        // and the popup listener on both views. Unknown values are logged and handled like
        // Offline.
        switch (connectivity) {
            case Offline:
            case Connecting:
                break;
            case Invisible:
            case Online:
                onlineStatusDrawable = getResources().getDrawable(R.drawable.im_onlinestate_down_btn_up);
                onlineStatusDrawable.setBounds(0, 0, onlineStatusDrawable.getMinimumWidth(),
                        onlineStatusDrawable.getMinimumHeight());
                onlineStateTouchListener = this.onlineStateTouchListener;
                titleTouchListener = this.onlineStateTouchListener;
                break;

            default:
                Logger.error(LOG_TAG, "unexpected online status: " + connectivity);
                break;
        }
        // The label text comes from the connectivity value's display name, replacing what
        // initTitleBar set.
        onlineStateView.setText(connectivity.getDisplayName());
        onlineStateView.setCompoundDrawables(null, null, onlineStatusDrawable, null);
        onlineStateView.setOnTouchListener(onlineStateTouchListener);
        titleView.setOnTouchListener(titleTouchListener);

    }

    @Override
    public void showConfirmDialog(long sid, long ssid, String channelName, DialogLinkManager.OkCancelMessageDialogListener listener) {
        // The share confirmation is shown only when a dialog manager is available.
        if (getDialogLinkManager() != null) {
            getDialogLinkManager().showDialog(new AirTicketShareDialog(sid, ssid, channelName, listener));
        }
    }

    @Override
    public void setOnlineVisible(boolean visible) {
        // Does nothing before onCreate has found the status bar.
        if (internetStatusBar != null) {
            internetStatusBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showToast(@StringRes int resId) {
        // The message goes into the status bar text rather than a toast.
        if (connectStatusText != null) {
            connectStatusText.setText(resId);

        }
    }

    private View createTabView(String tabName, boolean isRedDot) {
        // Inflated without attaching to a parent. In share mode the red dot is hidden for every
        // tab; otherwise it follows isRedDot.
        View root = LayoutInflater.from(getContext()).inflate(R.layout.im_tab_layout, null, false);
        ((TextView) root.findViewById(R.id.tab_text)).setText(tabName);
        ImageView redDot = (ImageView) root.findViewById(R.id.tab_dot);
        if (presenter.isDialogShowing()) {
            redDot.setVisibility(View.GONE);
        } else {
            if (isRedDot) {
                redDot.setVisibility(View.VISIBLE);
            } else {
                redDot.setVisibility(View.GONE);
            }
        }

        return root;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible search panel and returns false without calling
        // super.onKeyDown for that press; only when search is hidden or absent does the default
        // key handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MySearchFragment searchFragment = SearchEntry.getInstance().attachSearchFragment(this, presenter);
            if (searchFragment != null && searchFragment.isSearchVisible()) {
                searchFragment.hideSearch();
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tab model: the name from MenuInfo plus a red-dot flag.
     */
    private static class TabInfo extends MenuInfo {
        boolean isRedDot;
    }

    /**
     * Pager adapter that keeps its own copy of the tab list; count, titles and tab views come from
     * that copy, while the fragment for a page depends only on its position.
     */
    public class TabPagerAdapter extends FixedPageFragmentAdapter implements PagerSlidingTabStrip.cuo {
        private final ArrayList<TabInfo> tabs;

        public TabPagerAdapter(FragmentManager fm, List<TabInfo> mTabs) {
            super(fm);
            // Because of the copy, later edits to the activity's list show only after updateTabs;
            // a null list gives zero pages.
            this.tabs = mTabs == null ? new ArrayList<TabInfo>() : new ArrayList<TabInfo>(mTabs);
        }

        @Override
        public BaseLinkFragment getItem(int position) {
            // Each fragment receives the shared presenter; any position beyond 2 falls back to a
            // message fragment.
            if (position == 0) {
                return MyMessageFragment.newInstance(presenter);
            } else if (position == 1) {
                return MyFriendListFragment.newInstance(presenter);
            } else if (position == 2) {
                return MyGroupListFragment.newInstance(presenter);
            } else {
                return MyMessageFragment.newInstance(presenter);
            }
        }

        @Override
        public int getCount() {
            return (tabs != null && tabs.size() > 0) ? tabs.size() : 0;
        }

        public List<TabInfo> getTabs() {
            return tabs;
        }

        public void updateTabs(List<TabInfo> tabs) {
            // A null or empty list keeps the current tabs but still notifies the pager and calls
            // vmy on the strip.
            if (tabs != null && tabs.size() > 0) {
                this.tabs.clear();
                this.tabs.addAll(tabs);
            }
            notifyDataSetChanged();
            tabStrip.vmy();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An empty list yields an empty title; otherwise the position must lie within the
            // copied list.
            return (tabs != null && tabs.size() > 0) ? tabs.get(position).tabName : "";
        }

        @Override
        public View vop(int position) {
            // Builds each tab view from the copy's name and red-dot flag through createTabView, or
            // returns null when there are no tabs.
            return (tabs != null && tabs.size() > 0) ? createTabView(tabs.get(position).tabName, tabs.get(position).isRedDot) : null;
        }
    }

}
