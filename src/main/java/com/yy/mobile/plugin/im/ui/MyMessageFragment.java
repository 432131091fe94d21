/*
 * Shows the recent-message list with an optional pinned greeting ("say hello") header row and a
 * dismissible greeting-switch tip, and turns taps on rows into chat navigation or share
 * confirmations. onCreate builds MyMessagePresenter from the saved bundle, and resume, tab-scroll
 * completion and the retry click each call refreshCore on it. The MyMessageView methods give the
 * presenter the list, adapter, handler and greeting-row setters. While the host's dialog is
 * showing, taps on a row hand a share listener to the host instead of opening a chat. Long presses
 * open a button dialog whose choices all go through handleMenuAction.
 */
package com.yy.mobile.plugin.im.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.EndlessScrollListener;
import com.yy.mobile.model.constant.ConstantsAppInfoUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.richtext.TicketTextParser;
import com.yy.mobile.richtext.EmoticonParser;
import com.yy.mobile.richtext.ChannelLinkParser;
import com.yy.mobile.richtext.media.VoiceMessageDetector;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.profile.anchor.MentionSpanBuilder;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefHelper;
import com.garvato.core.CoreEvent;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息
 */
public class MyMessageFragment extends BaseLinkFragment implements MyMessageView {

    /**
     * Bundle key under which a group message's id travels to the group chat screen when a GroupMsg
     * row is opened.
     */
    public static final String ITEM_ID_KEY = "MY_MSG_ITEM_ID";
    /**
     * 1. 我的消息列表
     */
    private ListView messageList;

    private LinearLayout headerLayout;
    /**
     * 2. 打招呼条目标题
     */
    private TextView senderNameText;

    private TextView msgPreviewText;

    private TextView timeText;

    private TextView unreadCountText;

    private RecycleImageView portraitImage;
    /**
     * 2.  打招呼条目所在容器
     */
    private View sayHelloItemView;
    /**
     * 3. 折叠打招呼TIP
     */
    private RelativeLayout sayHelloTipLayout;
    /**
     * 3. 打开打招呼提示
     */
    private TextView greetSettingText;
    /**
     * 3. 关闭打招呼提示
     */
    private ImageView closeButton;

    private ImageView greetSwitchIcon;

    /**
     * Created in onCreate, before onCreateView reads its message list, and released in onDestroy
     * through unregister.
     */
    private MyMessagePresenter presenter;

    private MyMessageAdapter adapter;

    /**
     * Set only through newInstance; when it is null, isShareMode is false and showSendDialog
     * attaches no listener.
     */
    private OkCancelDialogHolder host;

    private DialogLinkManager dialogManager;


    /**
     * The host is stored on the field rather than in the arguments bundle, so it exists only on
     * the instance built here.
     */
    public static BaseLinkFragment newInstance(OkCancelDialogHolder host) {
        MyMessageFragment fragment = new MyMessageFragment();
        fragment.host = host;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved bundle is handed straight to the presenter, which pairs with saveState in
        // onSaveInstanceState.
        presenter = new MyMessagePresenter(this, savedInstanceState);
        dialogManager = getLinkDialogManager();
    }

    @Override
    public void onPageScrollComplete(int tabIndex) {
        super.onPageScrollComplete(tabIndex);
        // Refreshes once the pager settles on this tab, so the list is current whenever the tab
        // becomes visible.
        presenter.refreshCore();
    }

    @Override
    public Handler getViewHandler() {
        return super.getHandler();
    }

    @Override
    public ListView getListView() {
        return messageList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates against the container without attaching, leaving the fragment machinery to add
        // the root view.
        View rootView = LayoutInflater.from(getActivity()).inflate(R.layout.im_fragment_my_message, container, false);
        if(!Logger.isLogLevelAboveDebug())Logger.debug(this,"MyMessageFragment onCreateView");
        messageList = (ListView)rootView.findViewById(R.id.message_list);
        initSayHelloItem();
        // The greeting row is added as a header only when the greeting feature is not hidden, and
        // before setAdapter, which older ListView versions require for header views.
        if( !ConstantsAppInfoUtil.isSayHelloHidden() ) {
            messageList.addHeaderView(sayHelloItemView);
        }
        adapter = new MyMessageAdapter(getContext());
        messageList.setAdapter(adapter);
        messageList.setOnScrollListener(new EndlessScrollListener(true, true));
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The list wraps the adapter when a header exists, so the header position yields a
                // null item here and is skipped; the header has its own click listener.
                if ((parent.getAdapter() == null) || (parent.getAdapter().getItem(position) == null)) {
                    return;
                }
                MyMessageInfo msg = (MyMessageInfo) parent.getAdapter().getItem(position);
                // In share mode a tap never opens a chat; it only prepares the share confirmation
                // for that message.
                if (isShareMode()) {
                    showSendDialog(msg);
                } else {
                    if (!Logger.isLogLevelAboveDebug()) Logger.debug(this, "zs -- item " + msg + " " + position);
                    // 开始启动聊天
                    if (null != msg) {
                        // Unread count is cleared before the type switch, so even an unknown type
                        // that falls to the default warning loses its badge.
                        presenter.clearUnReadCount(msg.id);
                        switch (msg.msgType) {
                            case SysMsg: {
                                ImNavigationUtils.toSystemMessage(getContext());
                                break;
                            }
                            case SayHello:
                            case Stranger:
                            case FriendMsg: {
                                ImNavigationUtils.toPersonalChat(getActivity(), msg.senderUid);
                                break;
                            }
                            // Group messages pass their own id under ITEM_ID_KEY alongside the
                            // group and folder ids.
                            case GroupMsg: {
                                // 跳转可能要附带一个定位
                                Bundle bundle = new Bundle();
                                bundle.putLong(ITEM_ID_KEY, msg.id);
                                ImNavigationUtils.toGroupChatRouted(getActivity(),
                                        msg.senderGid,
                                        msg.senderFid,
                                        0,
                                        bundle);
                                break;
                            }
                            default: {
                                Logger.warn(this, "unknow message type!");
                            }
                        }

                    }
                }


            }
        });
        // When the view is recreated and the presenter already holds messages, they are shown at
        // once instead of waiting for the next refresh.
        if (null != presenter.getMessageList() && presenter.getMessageList().size() != 0) {
            if (adapter != null) {
                adapter.setMessages(presenter.getMessageList(), isShareMode());
            }
        }
        // Long press is ignored in share mode and on rows that are not MyMessageInfo, such as the
        // header, yet always returns true so no normal click follows.
        messageList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                //删除项
                if (!isShareMode() && parent.getAdapter() != null && parent.getAdapter().getItem(position) != null
                        && parent.getAdapter().getItem(position) instanceof MyMessageInfo) {

                    MyMessageInfo item = (MyMessageInfo) parent.getAdapter().getItem(position);
                    List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
                    // Each button passes the tapped position and a menu id to handleMenuAction: 1
                    // deletes, 2 clears, 3 cancels.
                    buttonItems.add(new ButtonItem(getString(R.string.im_str_my_message_delete), new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            handleMenuAction(position, 1);
                        }
                    }));
                    // The clear option is offered only for these five types; any other type gets
                    // just delete and cancel.
                    if (item.msgType == MessageType.FriendMsg || item.msgType == MessageType.GroupMsg || item.msgType == MessageType.Stranger || item.msgType == MessageType.SayHello || item.msgType == MessageType.SysMsg) {
                        buttonItems.add(new ButtonItem(getString(R.string.im_str_my_message_clear), new ButtonItem.OnClickListener() {
                            @Override
                            public void onClick() {
                                handleMenuAction(position, 2);
                            }
                        }));
                    }
                    ButtonItem cancelItem = new ButtonItem(getString(R.string.im_str_my_message_cancel), 1, new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            handleMenuAction(position, 3);
                        }
                    });
                    dialogManager.showButtonDialog(getString(R.string.im_str_my_message_delete_title), buttonItems, cancelItem, true, true);
                }
                return true;
            }
        });
        sayHelloTipLayout = (RelativeLayout) rootView.findViewById(R.id.ll_say_hello_swutch_tip);
        // The tip starts hidden; only setSayHelloTipVisibility or the close button change it
        // afterwards.
        sayHelloTipLayout.setVisibility(View.GONE);
        //设置关闭打招呼界面
        greetSettingText = (TextView) sayHelloTipLayout.findViewById(R.id.tip_click_greet_msg_setting);
        greetSettingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
                buttonItems.add(new ButtonItem(getString(R.string.im_str_say_hello_tip_text_part2), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Confirming lets the presenter stop showing the greeting tip; cancelling
                        // does nothing.
                        presenter.suppressSayHelloTip();
                    }
                }));
                ButtonItem cancelItem = new ButtonItem(getString(R.string.im_str_say_hello_common_cancel), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
                dialogManager.showButtonDialog(null, buttonItems, cancelItem, true, true);
            }
        });
        closeButton = (ImageView) sayHelloTipLayout.findViewById(R.id.img_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the tip now and records in preferences that the user closed it.
                sayHelloTipLayout.setVisibility(View.GONE);
                //记录提示已被关闭
                PrefHelper.getInstance().putBoolean("SAY_HELLO_MSG_RCEV_TIP_CLICKED", true);
            }
        });
        return rootView;
    }

    @CoreEvent(value = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState old, IConnectivityCore.ConnectivityState newState) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.unregister();
    }

    @Override
    public MyMessageAdapter getAdapter() {
        return adapter;
    }

    @Override
    public View getSayHelloView() {
        return sayHelloItemView;
    }

    // 分享模式
    @Override
    public boolean isShareMode() {
        // Share mode is tied to the host's dialog state, so it flips whenever that dialog opens or
        // closes.
        return null != host ? host.isDialogShowing() : false;
    }

    /**
     * 展示分享确认框
     */
    private void showSendDialog(final MyMessageInfo myMessageInfo) {
        if (null == myMessageInfo) {
            return;
        }
        // Only chat-type messages can be shared; a SysMsg or any other type is ignored without
        // feedback.
        if (myMessageInfo.msgType == MessageType.Stranger || myMessageInfo.msgType == MessageType.FriendMsg || myMessageInfo.msgType == MessageType.SayHello || myMessageInfo.msgType == MessageType.GroupMsg) {
            // The ternary picks the group listener when the type is none of FriendMsg, Stranger or
            // SayHello; with the outer check that means GroupMsg, which calls shareTicketToGroup,
            // while the other three call shareChannelTicket.
            DialogLinkManager.OkCancelMessageDialogListener listener = (myMessageInfo.msgType != MessageType.FriendMsg && myMessageInfo.msgType != MessageType.Stranger && myMessageInfo.msgType != MessageType.SayHello) ?
                    new DialogLinkManager.OkCancelMessageDialogListener() {
                        @Override
                        public void onOk(String inputText, String selectedName) {
                            presenter.shareTicketToGroup(myMessageInfo, inputText, selectedName);
                        }

                        @Override
                        public void onCancel() {
                        }
                    } :
                    new DialogLinkManager.OkCancelMessageDialogListener() {
                        @Override
                        public void onOk(String inputText, String selectedName) {
                            presenter.shareChannelTicket(myMessageInfo, inputText, selectedName);
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
            // This only attaches the listener; opening and closing the dialog stay with the host.
            if (null != host) {
                host.setDialogListener(listener);
            }
        }
    }

    /**
     * 对菜单事件的处理
     */
    protected void handleMenuAction(final int position, int menuId) {
        // Reads through the list's own adapter, so the position carries the same header offset as
        // the long-click that supplied it.
        if (getListView().getAdapter() == null || getListView().getAdapter().getItem(position) == null ||
                !(getListView().getAdapter().getItem(position) instanceof MyMessageInfo)) {
            return;
        }
        final MyMessageInfo item = (MyMessageInfo) getListView().getAdapter().getItem(position);
        if (null == item) {
            return;
        }
        // Delete removes the message and refreshes at once; clear asks for confirmation first and
        // then clears the item's messages; cancel does nothing.
        switch (menuId) {
            case 1: {
                presenter.deleteMessage(item.id);
                presenter.refreshCore();
                break;
            }
            case 2: {
                ClearMessageDialogs.showClearConfirmDialog(getActivity(), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        presenter.clearMessages(item);
                    }
                });
                break;
            }
            case 3: {
                break;
            }
            default: {
                Logger.warn(this, "unknow item id!");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Logger.isLogLevelAboveDebug()) Logger.debug(this, "zs------onResume  reqMessage()");
        // Every return to the fragment reloads the list and lets the presenter decide whether to
        // show the greeting-switch tip.
        presenter.refreshCore();
        presenter.showOpenGreetMsgSwitchTip();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Presenter state goes into the same bundle that onCreate later passes to its constructor.
        presenter.saveState(outState);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int position = info.position;

        // Looks the message up in MyMessageAdapter directly by the menu position; a null message
        // skips the action, but the call still reaches the superclass.
        final MyMessageInfo msg = adapter.getMessage(position);

        if (msg != null) {
            switch (item.getItemId()) {
                case 1: {
                    presenter.deleteMessage(msg.id);
                    presenter.refreshCore();
                    break;
                }
                case 3: {
                    break;
                }
                default: {
                    Logger.warn(this, "unknow item id!");
                }
            }
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public View.OnClickListener getLoadListener() {
        // A new listener is made on each call; every click just refreshes through the presenter.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Logger.isLogLevelAboveDebug()) Logger.debug(this, "ly--getLoadListener--");
                presenter.refreshCore();
            }
        };
    }

    /**
     * Builds a context menu whose ids 1 and 3 match onContextItemSelected, and only for messages
     * with a nonzero id; when the position is unknown or the message does not qualify, the menu is
     * left as it was.
     */
    private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {
        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            int position = -1;
            if (menuInfo != null && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                position = info.position;
            }

            if (position != -1) {
                MyMessageInfo msg = adapter.getMessage(position);

                if (msg != null && msg.id != 0L) {
                    menu.clear();
                    menu.setHeaderTitle(R.string.im_str_my_message_delete_title);
                    menu.add(Menu.NONE, 1, Menu.NONE, R.string.im_str_my_message_delete);
                    menu.add(Menu.NONE, 3, Menu.NONE, R.string.im_str_my_message_cancel);
                }
            }
        }
    };

    /**
     * 初始化打招呼条目
     */
    private void initSayHelloItem() {

        // Inflated without a parent because the view is later handed to addHeaderView.
        sayHelloItemView = LayoutInflater.from(getContext()).inflate(R.layout.im_item_say_hello_message_item, null, false);
        portraitImage = (RecycleImageView) sayHelloItemView.findViewById(R.id.portrait);
        portraitImage.setImageResource(R.drawable.im_group_image_sayhello);
        timeText = (TextView) (sayHelloItemView.findViewById(R.id.time));
        senderNameText = (TextView) sayHelloItemView.findViewById(R.id.name);
        msgPreviewText = (TextView) (sayHelloItemView.findViewById(R.id.msg));
        timeText = (TextView) sayHelloItemView.findViewById(R.id.time);
        unreadCountText = (TextView) sayHelloItemView.findViewById(R.id.msg_count);
        greetSwitchIcon = (ImageView) sayHelloItemView.findViewById(R.id.img_greet_msg_switch_icon);
        // Sets the empty-state text and hides badge and time until the presenter supplies greeting
        // data.
        resetSayHelloInfo();
        sayHelloItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In share mode the greeting row cannot be a target, so a toast replaces
                // navigation to the greeting list.
                if (isShareMode()) {
                    toast("仅可分享给最近联系人哦");
                } else {
                    ImNavigationUtils.toMySayHello(getContext());
                }
            }
        });
        sayHelloItemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                List<ButtonItem> buttonItems = new ArrayList<ButtonItem>();
                buttonItems.add(new ButtonItem(getString(R.string.im_str_sayhello_ignore_unread), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                        // Confirming asks the presenter to mark the greeting list read; cancelling
                        // does nothing.
                        presenter.commitSayHelloList();
                    }
                }));
                ButtonItem cancelItem = new ButtonItem(getString(R.string.im_str_sayhello_cancel), new ButtonItem.OnClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
                dialogManager.showButtonDialog(getString(R.string.im_str_my_message_ignore_title), buttonItems, cancelItem, true, true);
                return true;
            }
        });
    }

    @Override
    public void setSayHelloTipVisibility(int visibility) {
        if (null != sayHelloTipLayout) {
            // Requests to show or hide the tip are ignored while the greeting feature is hidden,
            // matching the skipped header.
            if( !ConstantsAppInfoUtil.isSayHelloHidden() )
                sayHelloTipLayout.setVisibility(visibility);
        }
    }

    /**
     * 重置打招呼条目
     */
    @Override
    public void resetSayHelloInfo() {
        // Unread count and time use INVISIBLE rather than GONE, so the row keeps its layout while
        // empty.
        unreadCountText.setVisibility(View.INVISIBLE);
        if (null != msgPreviewText) {
            msgPreviewText.setText("还没有人给你打招呼");
        }
        timeText.setVisibility(View.INVISIBLE);
        if (null != senderNameText) {
            senderNameText.setText("收到的打招呼");
        }
    }

    @Override
    public void updateUnreadBadge(boolean isGreetMsgOpen, int unreadCount) {
        // When greetings are on, counts 1 to 9 use the weak badge, 10 to 99 the other badge with
        // the number, and above 99 that badge with "99+"; for example 5 shows "5", 50 shows "50",
        // 150 shows "99+", and 0 hides the badge.
        if (isGreetMsgOpen) {
            greetSwitchIcon.setVisibility(View.GONE);
            if (unreadCount > 0) {
                if (unreadCount < 10) {
                    unreadCountText.setBackgroundResource(R.drawable.im_badge_weak);
                    unreadCountText.setText(String.valueOf(unreadCount));
                } else if (unreadCount > 99) {
                    unreadCountText.setBackgroundResource(R.drawable.im_badge_weak_fate);
                    unreadCountText.setText(String.valueOf(99) + "+");
                } else {
                    unreadCountText.setBackgroundResource(R.drawable.im_badge_weak_fate);
                    unreadCountText.setText(String.valueOf(unreadCount));
                }
                unreadCountText.setVisibility(View.VISIBLE);
            } else {
                unreadCountText.setVisibility(View.INVISIBLE);
            }
        } else {
            greetSwitchIcon.setVisibility(View.VISIBLE);
            unreadCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateSayHelloInfo(ImFriendInfo friendInfo, String uid, String preview, String timeStamp, boolean isOpen) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "[zy] updateMySayHelloInfo friendInfo == " + friendInfo + "sendName == " + uid
                    + "desc ==" + preview + "time ==" + timeStamp);
        }
        // The time becomes visible only inside this check, so without a name view it stays hidden
        // even though its text is set below.
        if (null != senderNameText) {
            timeText.setVisibility(View.VISIBLE);
            senderNameText.setText("收到的打招呼");
        }
        // The display name prefers reserve1, then nickName, and falls back to the uid passed in.
        if (null != friendInfo) {
            if (!CollectionUtils.isEmpty(friendInfo.reserve1)) {
                uid = friendInfo.reserve1;
            } else if (null != friendInfo.nickName) {
                uid = friendInfo.nickName;
            }
        }
        // Names longer than six characters are cut to six plus "..."; for example "abcdefgh"
        // becomes "abcdef...", while "abcdef" stays whole.
        if (!CollectionUtils.isEmpty(uid) && uid.length() > 6) {
            uid = uid.substring(0, 6) + "...";
        }
        if (null != msgPreviewText) {
            preview = formatPreview(preview);
            msgPreviewText.setText(uid + ":" + preview);
        }
        if (null != timeText) {
            timeText.setText(timeStamp);
        }
        // With greetings on, the adapter is notified and the header redrawn so the new text shows;
        // when off, only the switch icon is shown.
        if (isOpen) {
            greetSwitchIcon.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            sayHelloItemView.invalidate();
        } else {
            greetSwitchIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 格式话下预览的信息
     */
    private String formatPreview(String previewMessage) {
        // Replacements run in a fixed order: a voice message becomes its placeholder first, then
        // ticket, image and channel-link markup are swapped for their labels in whatever text
        // remains.
        if (VoiceMessageDetector.isVoiceMessage(previewMessage)) {
            previewMessage = AppConfig.getInstance().getContext().getResources().getString(R.string.im_msg_voice);
        }
        if (TicketTextParser.isTicketText(previewMessage)) {
            previewMessage = TicketTextParser.replaceTicketText(previewMessage, AppConfig.getInstance().getContext().getResources().getString(R.string.im_msg_channel_ticket));
        }
        if (ImageMessageParser.isImageMessage(previewMessage)) {
            previewMessage = ImageMessageParser.replaceImageMessage(previewMessage, AppConfig.getInstance().getContext().getResources().getString(R.string.im_msg_image));
        }
        if (ChannelLinkParser.isChannelLink(previewMessage)) {
            previewMessage = ChannelLinkParser.replaceChannelLink(previewMessage, AppConfig.getInstance().getContext().getResources().getString(R.string.im_msg_channel_ticket));
        }
        // Mention markup is applied to a spannable copy and the builder's plain text replaces the
        // preview.
        if (MentionSpanBuilder.hasMentions(previewMessage)) {
            MentionSpanBuilder mentionSpanBuilder = new MentionSpanBuilder();
            SpannableString spannableString = new SpannableString(previewMessage);
            mentionSpanBuilder.applyMentions(null, spannableString, spannableString.length());
            previewMessage = mentionSpanBuilder.getText();
        }
        // Emoticon parsing runs last, on the text left after all earlier replacements.
        previewMessage = EmoticonParser.parseEmoticons(previewMessage, AppConfig.getInstance().getContext().getResources().getString(R.string.im_msg_emoticon));
        return previewMessage;
    }


    @Override
    public void setGreetSwitchVisible(boolean isOpen) {
        if (null != greetSwitchIcon) {
            // Hiding the switch icon leaves the badge as it is; showing the icon also removes the
            // badge, as in the off branch of updateUnreadBadge.
            if (isOpen) {
                greetSwitchIcon.setVisibility(View.GONE);
            } else {
                unreadCountText.setVisibility(View.GONE);
                greetSwitchIcon.setVisibility(View.VISIBLE);
            }
        }
    }
}
