/*
 * Binds a list of instant-message records to chat rows, putting each one in a left bubble
 * (messages from others) or a right bubble (messages sent by the logged-in user) and filling in
 * the nickname, portrait, time header, message text, voice controls, send status and safety
 * notice. Every change to the list ends in notifyDataSetChanged, which re-sorts the list in place
 * by timestamp before the list view redraws. getView reuses inflated rows through ViewHolder and
 * SideHolder, and it must run initLeftHolder before initRightHolder because the right holder reads
 * the bubble width that the left one computes. Text goes through bindMessageText, which unwraps
 * tagged image links, truncates long text, adds mention and link spans, and calls bindVoiceBubble
 * to switch between the voice views and the text views. Link clicks and openUrl share pendingUrl,
 * the report dialog reads the blacklisted flag, and a static PhotoHistoryCache decides whether a
 * warning tip is shown.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.im.outlet.ImSeqUtils;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.Im1v1MsgInfo;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.ISayHelloCore;
import com.yy.mobile.plugin.im.core.IMineMessageCore;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoGatherExtInfo;
import com.yy.mobile.plugin.im.ui.ChatWarnTips;
import com.yy.mobile.plugin.im.ui.weburl.WapUrlSpanHelper;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.richtext.BaseRichTextFilter;
import com.yy.mobile.richtext.EmoticonParser;
import com.yy.mobile.richtext.media.VoiceMessageDetector;
import com.yy.mobile.richtext.media.ImageMessageParser;
import com.yy.mobile.richtext.wrap.RichTextWrapper;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.profile.anchor.MentionSpanBuilder;
import com.yy.mobile.ui.report.utils.ReportScreenShot;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.DimenConverter;
import com.yy.mobile.util.EmptyUtils;
import com.yy.mobile.util.ScreenUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.TimeUtils;
import com.yy.mobile.util.json.JsonUtils;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.im.TaskIDUtil;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Customized adapter class for chat messages
 */
public class ChatAdapter<T extends ImMsgInfo> extends BaseAdapter {

    private static final String TAG = "ChatAdapter";
    /**
     * Row index at which a message whose readType is 16 may show the unread divider in getView, as
     * long as at least ten rows follow it.
     */
    protected static final int UNREAD_POSITION = 300;

    /**
     * Matches a URL wrapped in [dyimg] and [/dyimg] tags. bindMessageText uses each match to
     * decide whether the tags are stripped or kept.
     */
    private Pattern dyimgPattern = Pattern.compile("\\[dyimg\\]\\(?((http|https)://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]\\[/dyimg\\]");

    /**
     * Message that can also trigger the unread divider in getView, found by equals() rather than
     * by position.
     */
    protected T selectedMessage;
    /**
     * Maximum width for text bubbles, in pixels. initLeftHolder sets it and both holders read it,
     * so it stays 0 until the first row is inflated.
     */
    private int bubbleMaxWidth;
    protected Activity activity;
    /**
     * Live list backing the adapter. notifyDataSetChanged sorts it in place, so row positions
     * follow message timestamps and not insertion order.
     */
    protected List<T> messages;
    /**
     * Friend profiles keyed by user id. getView reads it for names, portraits and the official
     * badge, and a later entry with the same id replaces the earlier one.
     */
    private Map<Long, ImFriendInfo> friendInfoMap;
    /**
     * Profile of the chat partner. The voice click handlers need its id to play or stop a voice
     * message.
     */
    private ImFriendInfo currentFriendInfo;

    private boolean showNicknames = true;

    /**
     * Click listener for the right-side "not sent" marker. It is attached only in initRightHolder,
     * so rows inflated before it is set never get it.
     */
    View.OnClickListener resendListener;
    public String pendingUrl;

    /**
     * Decides whether the report dialog offers a block button or an unblock button.
     */
    private boolean blacklisted = false;
    /**
     * User id recorded when a block or unblock is confirmed in the report dialog.
     */
    private long lastBlockedUid;

    public ChatAdapter(Activity activity) {
        this.activity = activity;
        friendInfoMap = new HashMap<Long, ImFriendInfo>();
        messages = new ArrayList<T>();
    }

    public void setShowNicknames(boolean showNicknames) {
        this.showNicknames = showNicknames;
    }

    protected ImFriendInfo getCachedFriendInfo(long uid) {
        return friendInfoMap.get(uid);
    }

    /**
     * A null profile is only logged. A valid one is stored under its id, and the adapter redraws
     * so names and portraits can change.
     */
    public void addFriendInfo(ImFriendInfo friendInfo) {
        if (null != friendInfo) {
            friendInfoMap.put(friendInfo.id, friendInfo);
            notifyDataSetChanged();
        } else {
            MLog.error("deva", "ImFriendInfo is null");
        }
    }
    /**
     * Stores every profile and then refreshes once, instead of once per entry.
     */
    public void addFriendInfos(List<ImFriendInfo> friendInfos) {
        for (ImFriendInfo imFriendInfo : friendInfos) {
            friendInfoMap.put(imFriendInfo.id, imFriendInfo);
        }
        notifyDataSetChanged();
    }

    public ImFriendInfo getFriendInfo(long uid){
        return friendInfoMap.get(uid);
    }

    /**
     * Setting null clears the selection without a redraw, so a divider already showing stays until
     * the next refresh.
     */
    public void setSelectedMessage(T selectedMessage) {
        this.selectedMessage = selectedMessage;
        if (null != selectedMessage) {
            notifyDataSetChanged();
        }
    }


    public T getSelectedMessage() {
        return selectedMessage;
    }

    /**
     * Membership and index both rely on ImMsgInfo.equals, so a message equal to a stored one
     * updates that stored instance through update() instead of adding a duplicate. Either way the
     * list is re-sorted.
     */
    public void addOrUpdateMessage(T message) {
        if (null != message) {
            if (!messages.contains(message)) {
                this.messages.add(message);
            } else {
                int index = messages.indexOf(message);
                ImMsgInfo imMsgInfo = messages.get(index);
                // 更新某些信息
                imMsgInfo.update(message);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Any incoming message equal to a stored one is removed first, so re-sent or reloaded messages
     * are not duplicated. The sort in notifyDataSetChanged then decides where the appended batch
     * ends up.
     */
    public void appendMessages(List<T> messages) {
        if (null != messages && messages.size() > 0) {
            for (T msg : messages) {
                if (this.messages.contains(msg)) {
                    this.messages.remove(msg);
                }
            }

            this.messages.addAll(messages);

            notifyDataSetChanged();
        }
    }

    /**
     * Works like appendMessages but inserts at index 0. The following sort still orders the list
     * by timestamp, so the prepend mainly affects messages with equal timestamps.
     */
    public void prependMessages(List<T> messages) {
        if (null != messages && messages.size() > 0) {
            for (T msg : messages) {
                if (this.messages.contains(msg)) {
                    this.messages.remove(msg);
                }
            }

            this.messages.addAll(0, messages);

            notifyDataSetChanged();
        }
    }

    public void removeMessage(T message) {
        if (null != message) {
            this.messages.remove(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the first message whose msgText equals the given text, or null when no message
     * matches.
     */
    public T findMessageByText(String text) {
        for (T info : messages) {
            if (info.msgText.equals(text)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up in the adapter on its
     * next refresh.
     */
    public List<T> getMessages() {
        return messages != null ? messages : null;
    }

    public void clearMessages() {
        messages.clear();
        notifyDataSetChanged();
    }

    /**
     * Keeps the caller's list itself as the backing list, so the sort in notifyDataSetChanged
     * reorders that same list.
     */
    public void setMessages(List<T> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void removeMessageAt(int index) {
        messages.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Returns null for any position at or past the end. getView and the time-header logic rely on
     * this to skip missing rows.
     */
    public T getMessageAt(int position) {
        return position >= getCount() ? null : messages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMessageAt(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so ids change whenever the sort moves messages.
        return position;
    }

    /**
     * Linear scan that returns the first message with the given sequence id, or null.
     */
    public ImMsgInfo findMessageBySeqId(long seqId) {
        for (ImMsgInfo imMsgInfo : messages) {
            if (imMsgInfo.getSeqId() == seqId) {
                return imMsgInfo;
            }
        }
        return null;
    }

    /**
     * Changes only the first message with this sequence id, then stops. The refresh re-sorts the
     * list and redraws the rows.
     */
    public void updateSendType(long seqid, int sendType) {
        for (T info : messages) {
            if (info.getSeqId() == seqid) {
                info.sendType = sendType;
                notifyDataSetChanged();
                break;
            }
        }
    }


    private void setBubbleMaxWidth(int maxWidth) {
        bubbleMaxWidth = maxWidth;
    }

    /**
     * Per-row cache of views shared by both bubble sides. The unread divider stays null until its
     * ViewStub is inflated the first time it is needed.
     */
    private class ViewHolder {

        public TextView safeNoticeView;

        public TextView unreadDivider;

        public TextView timeView;

        public SideHolder leftHolder;
        public SideHolder rightHolder;
    }

    /**
     * Views for one bubble side. The left side gets voice icon and bubble-wrapper views; only the
     * right side gets status views, so for a left holder statusContainer, notSentView and
     * sendingView remain null.
     */
    private class SideHolder {
        public LinearLayout voiceContainer;
        public ViewGroup container;
        public View statusContainer;
        public CircleImageView portraitView;
        public View officialIconView;
        public TextView nameView;

        public TextView roleView;
        public RichTextWrapper messageView;
        public FrameLayout bubble;
        public View notSentView;
        public View sendingView;


        public FrameLayout bubbleWrapper;
        public ImageView voiceIconView;
        public ImageView voiceAnimationView;
        public TextView voiceTimeView;
    }

    /**
     * Inflates and caches a row on first use, then decides the unread divider, picks a side, and
     * binds the time header, text, role badge, safety notice, name, portrait, official badge and
     * send status, in that order.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            viewHolder.leftHolder = new SideHolder();
            viewHolder.rightHolder = new SideHolder();

            convertView = LayoutInflater.from(activity).inflate(R.layout.im_activity_chat_item, null);

            viewHolder.safeNoticeView = (TextView) convertView.findViewById(R.id.tv_safe_notice);

            initLeftHolder(viewHolder, convertView);
            initRightHolder(viewHolder, convertView);

            // Storing the holder as the tag lets a recycled convertView skip findViewById and the
            // holder setup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final T msgInfo = getMessageAt(position);
        if (msgInfo == null) {
            return convertView;
        }


        // The divider shows for the selected message, or at UNREAD_POSITION when readType is 16,
        // and only if at least ten rows follow. With count 320 and position 300, 320 - 300 = 20
        // passes; with count 305 it does not.
        boolean selectedPosition = selectedMessage != null && selectedMessage.equals(msgInfo);
        boolean initPosition = position == UNREAD_POSITION && msgInfo.readType == 16;

        final int count = getCount();
        if (count - position >= 10 && (selectedPosition || initPosition)) {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug("UnreadMsgNavi", "last unread reach. position : %d", position);
            }

            // The ViewStub can be inflated only once, so later uses just toggle the visibility of
            // the cached view.
            if (null == viewHolder.unreadDivider) {
                ViewStub unreadDividerStub = (ViewStub) convertView.findViewById(R.id.unread_divider_stub);
                viewHolder.unreadDivider = (TextView) unreadDividerStub.inflate();
            } else {
                viewHolder.unreadDivider.setVisibility(View.VISIBLE);
            }
        } else {
            if (null != viewHolder.unreadDivider) {
                viewHolder.unreadDivider.setVisibility(View.GONE);
            }
        }

        final long uid = msgInfo.getSendUid();
        ImFriendInfo friendInfo = getCachedFriendInfo(uid);
        // The sender decides the side: true selects the right holder and hides the left container,
        // and false does the opposite.
        boolean isSendByMe = msgInfo.isSendByMe(LoginUtil.getUid());
        SideHolder sideHolder = setSideVisible(viewHolder, isSendByMe);


        // display time
        viewHolder.timeView = (TextView) (convertView.findViewById(R.id.tv_time));
        // A header is shown only when more than 300 seconds have passed since the previous row.
        // For row 0, the value -300 is a non-zero previous time, so (timestamp + 300) / 1000
        // exceeds 300 for any real timestamp and the header shows.
        if ((position - 1 >= 0) && (null != getMessageAt(position - 1))) {
            setTimeTextWithPrevious(viewHolder.timeView, msgInfo.getTimeStamp(), getMessageAt(position - 1).getTimeStamp());
        } else if (position == 0) {
            setTimeTextWithPrevious(viewHolder.timeView, msgInfo.getTimeStamp(), -300L);
        } else {
            setTimeText(viewHolder.timeView, msgInfo.getTimeStamp());
        }


        bindMessageText(sideHolder.messageView,
                StringUtils.normalizeText(msgInfo.msgText),
                viewHolder, msgInfo, position);

        // reverse1 holds a JSON map of strings. Under key "5" it stores another JSON object that
        // supplies the group role badge.
        if (!EmptyUtils.isEmptyText(msgInfo.reverse1)) {
            final Map<String, String> map = reverseToMap(msgInfo.reverse1);
            if (!EmptyUtils.isEmptyMap(map)) {
                if (map.containsKey(String.valueOf(5))) {
                    String json = map.get(String.valueOf(5));
                    PaoSaoGatherExtInfo info = null;
                    try {
                        info = JsonUtils.parseJson(json, PaoSaoGatherExtInfo.class);
                    } catch (JsonParseException e) {
                        MLog.error(TAG, "parse gatherInfo exception", e);
                    }
                    if (info != null) {
                        bindRole(sideHolder.roleView, info);
                    }
                }
            }
        }


        // reverse3 holds JSON with an integer "code". Any failure while parsing or building the
        // notice falls through to the Throwable catch, which hides the notice.
        if (!StringUtils.isEmpty(msgInfo.reverse3)) {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(TAG, "[ChatAdapter] msgInfo.reverse3=" + msgInfo.reverse3);
            }
            boolean isTip = false;
            try {
                JSONObject jsonObject = new JSONObject(msgInfo.reverse3);
                final int code = jsonObject.getInt("code");
                final long timestamp = msgInfo.getTimeStamp();
                final long myUid = LoginUtil.getUid();

                // The cache is static and created on the first row that has reverse3, so all
                // adapter instances share it.
                if (sendHelper == null) {
                    sendHelper = new PhotoHistoryCache();
                }

                // The key combines my uid, the sender uid and the code. The cache's answer for
                // this timestamp and the code's duration decides whether the tip is shown on this
                // row.
                isTip = sendHelper.tryRecord(PhotoHistoryCache.buildKey(myUid, uid, code), timestamp, ChatWarnTips.getChatWarnTipDuration(code));

                if (isTip) {
                    Property property = new Property();
                    property.putString("key1", String.valueOf(code));
                    CoreFactory.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "52601", "0001", property);

                    // When ChatWarnTips has no content for the code, the notice is hidden and
                    // nothing is reported on click.
                    SpannableString content = ChatWarnTips.getChatWarnTipContentSpan(code);
                    if (null == content) {
                        viewHolder.safeNoticeView.setText("");
                        viewHolder.safeNoticeView.setVisibility(View.GONE);
                    } else {
                        // These three codes get a clickable span that opens a dialog with report,
                        // block or unblock, and cancel buttons. The span offsets come from the
                        // local prompt text, not from content.
                        if (code == ChatWarnTips.TIP_INSULT || code == ChatWarnTips.TIP_ILLEGAL_AD || code == ChatWarnTips.TIP_HARASS) {
                            String text = null;
                            ClickableSpan clickableSpan = null;
                            if (code == ChatWarnTips.TIP_INSULT) {
                                text = "如果对方言语冒犯了你，请举报或拉黑";
                            } else if (code == ChatWarnTips.TIP_ILLEGAL_AD) {
                                text = "如果对方非法传播广告内容，请举报或拉黑";
                            } else if (code == ChatWarnTips.TIP_HARASS) {
                                text = "如果对方的言语对你造成了骚扰，请举报或拉黑";
                            }
                            // Uses the link color with no underline, and reports a second
                            // statistic event on click before showing the button dialog.
                            clickableSpan = new ClickableSpan() {
                                @Override
                                public void updateDrawState(TextPaint ds) {
                                    ds.setColor(ds.linkColor);
                                    ds.setUnderlineText(false);
                                }

                                @Override
                                public void onClick(View widget) {
                                    Property property = new Property();
                                    property.putString("key1", String.valueOf(code));
                                    CoreFactory.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "52601", "0002", property);
                                    List<ButtonItem> buttons = new ArrayList<ButtonItem>();
                                    buttons.add(new ButtonItem("举报", new ButtonItem.OnClickListener() {
                                        @Override
                                        public void onClick() {
                                            // 1. screenshot
                                            String url = ReportScreenShot.takeScreenShot(activity);
                                            MLog.info(this, "[ChatAdapter] mUid=" + msgInfo.getSendUid() + ", screenshotPath=" + url);
                                            // 2. navigate to report page
                                            if (msgInfo.getSendUid() > 0 && LoginUtil.getUid() > 0 && !StringUtils.isEmpty(url)) {
                                                ImNavigationUtils.toUserReport(LoginUtil.getUid(), msgInfo.getSendUid(), url, activity);
                                            } else {
                                                MLog.info(TAG, "SendUid = " + msgInfo.getSendUid() + "UserId = " + LoginUtil.getUid());
                                            }
                                        }
                                    }));

                                    // Which button is offered depends on the blacklisted flag set
                                    // by the owner. Block calls addToBlackList; unblock calls
                                    // removeFromBlackList with a fresh task id.
                                    if (!blacklisted) {
                                        buttons.add(new ButtonItem("拉黑", new ButtonItem.OnClickListener() {
                                            @Override
                                            public void onClick() {
                                                DialogLinkManager dialogLinkManager = new DialogLinkManager(activity);
                                                dialogLinkManager.showOkCancelDialog(activity.getString(R.string.im_str_blacklist_tip), "确定", "取消",
                                                        true, true, new DialogLinkManager.OkCancelDialogListener() {
                                                            @Override
                                                            public void onOk() {
                                                                CoreFactory.getCore(IImBlackListCore.class).addToBlackList(uid);
                                                                lastBlockedUid = uid;
                                                            }

                                                            @Override
                                                            public void onCancel() {

                                                            }
                                                        });
                                            }
                                        }));
                                    } else {
                                        buttons.add(new ButtonItem("取消拉黑", new ButtonItem.OnClickListener() {
                                            @Override
                                            public void onClick() {
                                                DialogLinkManager dialogLinkManager = new DialogLinkManager(activity);
                                                dialogLinkManager.showOkCancelDialog(activity.getString(R.string.im_str_blacklist_tip), "确定", "取消",
                                                        true, true, new DialogLinkManager.OkCancelDialogListener() {
                                                            @Override
                                                            public void onOk() {
                                                                List<Long> uids = new ArrayList<Long>();
                                                                uids.add(uid);
                                                                int taskID = (int) TaskIDUtil.getInstance().nextTaskId();
                                                                CoreFactory.getCore(IImBlackListCore.class).removeFromBlackList(uids, taskID);
                                                                lastBlockedUid = uid;
                                                            }

                                                            @Override
                                                            public void onCancel() {

                                                            }
                                                        });
                                            }
                                        }));
                                    }

                                    ButtonItem cancel = new ButtonItem("取消", new ButtonItem.OnClickListener() {
                                        @Override
                                        public void onClick() {

                                        }
                                    });

                                    ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager().showButtonItemsDialog(buttons, cancel, true, true);
                                }
                            };

                            // Each branch marks the last five characters of its prompt text as the
                            // clickable, colored part, so changing a prompt's wording means
                            // checking that its last five characters are still the action words.
                            if (code == ChatWarnTips.TIP_INSULT) {
                                content.setSpan(clickableSpan, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                content.setSpan(new ForegroundColorSpan(Color.parseColor("#42a4ff")),
                                        text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (code == ChatWarnTips.TIP_ILLEGAL_AD) {
                                content.setSpan(clickableSpan, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                content.setSpan(new ForegroundColorSpan(Color.parseColor("#42a4ff")),
                                        text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else if (code == ChatWarnTips.TIP_HARASS) {
                                content.setSpan(clickableSpan, text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                                content.setSpan(new ForegroundColorSpan(Color.parseColor("#42a4ff")),
                                        text.length() - 5, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } else {
                            // For the impersonation tip, the last ten characters of the long
                            // literal become a link to the staff guide page. The literal is
                            // repeated here only to measure those offsets.
                            if (code == ChatWarnTips.TIP_IMPERSONATE) {
                                content.setSpan(new ClickableSpan() {
                                    @Override
                                    public void updateDrawState(TextPaint ds) {
                                        ds.setColor(ds.linkColor);
                                        ds.setUnderlineText(false);
                                    }

                                    @Override
                                    public void onClick(View widget) {
                                        Property property = new Property();
                                        property.putString("key1", String.valueOf(code));
                                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "52601", "0002", property);
                                        ImNavigationUtils.toWebView(activity, UriProvider.OFFICIAL_STAFF_GUIDE_URL);
                                    }
                                }, "若对方自称官方人员，请一定要先核实对方身份，谨防受骗!查看官方人员识别方法".length() - 10, "若对方自称官方人员，请一定要先核实对方身份，谨防受骗!查看官方人员识别方法".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                content.setSpan(new ForegroundColorSpan(Color.parseColor("#42a4ff")),
                                        "若对方自称官方人员，请一定要先核实对方身份，谨防受骗!查看官方人员识别方法".length() - 10, "若对方自称官方人员，请一定要先核实对方身份，谨防受骗!查看官方人员识别方法".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        }

                        viewHolder.safeNoticeView.setText(content);
                        // LinkMovementMethod is needed for clicks to reach ClickableSpans in a
                        // TextView. Turning off long click stops the notice from taking long
                        // presses.
                        viewHolder.safeNoticeView.setMovementMethod(LinkMovementMethod.getInstance());
                        viewHolder.safeNoticeView.setLongClickable(false);
                        viewHolder.safeNoticeView.setVisibility(View.VISIBLE);
                    }


                } else {
                    viewHolder.safeNoticeView.setText("");
                    viewHolder.safeNoticeView.setVisibility(View.GONE);
                }
            } catch (Throwable e) {
                MLog.info(TAG, "Parse SateNotice Tip Error! throwable=" + e);
                viewHolder.safeNoticeView.setText("");
                viewHolder.safeNoticeView.setVisibility(View.GONE);
            }
        } else {
            // Without reverse3, only messages from others are checked for finance-related
            // sensitive words, and a match shows a fixed warning string.
            if (!isSendByMe && ICoreManagerBase.getCore(ISensitiveWordsCore.class).containFinanceSensitiveWord(msgInfo.msgText)) {
                viewHolder.safeNoticeView.setText(activity.getString(R.string.im_str_safe_notice_message_with_finance_sensitive_word));
                viewHolder.safeNoticeView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.safeNoticeView.setText("");
                viewHolder.safeNoticeView.setVisibility(View.GONE);
            }
        }


        if (null != friendInfo) {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(this, "[devb] imFriendInfo nickname=" + friendInfo.nickName);
            }
            // A non-empty reserve1 on the profile is preferred over the nickname. Without a cached
            // profile, the nickname stored on the message is used after any trailing "(digits)" is
            // stripped.
            if (!EmptyUtils.isEmptyText(friendInfo.reserve1)) {
                setNameText(sideHolder.nameView, friendInfo.reserve1);
            } else {
                setNameText(sideHolder.nameView, friendInfo.nickName);
            }
        } else {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(this, "[devb] msgInfo nickname=" + msgInfo.nickName);
            }
            final String nickName = stripNumberSuffix(msgInfo.nickName);
            setNameText(sideHolder.nameView, nickName);
        }

        // Without a cached profile, the portrait loader is called with an empty URL.
        if (null != friendInfo) {
            loadPortrait(sideHolder.portraitView, friendInfo.headPhotoUrl);
        } else {
            loadPortrait(sideHolder.portraitView, "");
        }

        if (null != friendInfo) {
            if (CoreFactory.getCore(IImFriendCore.class).isOfficialAccount(friendInfo.id)) {
                sideHolder.officialIconView.setVisibility(View.VISIBLE);
            } else {
                sideHolder.officialIconView.setVisibility(View.GONE);
            }
        } else {
            sideHolder.officialIconView.setVisibility(View.GONE);
        }


        // For an incoming NOT_SENDED message, the left holder's null notSentView makes setTag
        // throw. The catch logs it, so the row still binds.
        try {
            updateSendStatus(sideHolder, msgInfo);
        } catch (NullPointerException e) {
            MLog.error(this, " showStatus is null " + e);
        }


        // Only the left portrait gets a click handler. A sender id of 0 does nothing; any other id
        // opens that user's profile.
        final long finalUid = msgInfo.getSendUid();
        viewHolder.leftHolder.portraitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finalUid != 0) {
                    ImNavigationUtils.toProfile(activity, finalUid);
                }
            }
        });


        return convertView;
    }

    /**
     * Parses a flat JSON object into a string map, or returns null when Gson throws
     * JsonParseException.
     */
    protected Map<String, String> reverseToMap(String reverse) {
        Map<String, String> reverseExt = null;
        try {
            reverseExt = JsonUtils.GSON.fromJson(reverse,
                    new TypeToken<Map<String, String>>() {
                    }.getType());
        } catch (JsonParseException e) {
            MLog.error(this, "reverseToMap exception", e);
        }
        return reverseExt;
    }

    /**
     * Only roleType 1 or 2 shows a badge. Text and background are cleared first so a recycled row
     * does not keep an older badge.
     */
    protected void bindRole(TextView textView, @NonNull PaoSaoGatherExtInfo info) {
        if (info.roleType == 1 || info.roleType == 2) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }

        textView.setText("");
        textView.setBackgroundDrawable(null);
        // 1=团长，2=管理员
        if (info.roleType == 1) {
            textView.setText("团长");
            textView.setBackgroundResource(R.drawable.im_bg_role_zhang);
        } else if (info.roleType == 2) {
            textView.setText("管理员");
            textView.setBackgroundResource(R.drawable.im_bg_role_mgr);
        }
    }

    /**
     * Removes a trailing parenthesized run of digits, so "Tom(123)" becomes "Tom" and "Tom()"
     * becomes "Tom". Null is returned unchanged, and any regex failure leaves the original text.
     */
    protected String stripNumberSuffix(String origin) {
        String result = origin;

        if (null != origin) {
            try {
                result = origin.replaceAll("\\([0-9]*\\)$", "");
            } catch (Throwable e) {

            }
        }

        return result;
    }

    /**
     * Finds the left-side views and computes the shared bubble width before setting it on the left
     * message view.
     */
    private void initLeftHolder(ViewHolder viewHolder, View convertView) {
        // 1.bubble container
        viewHolder.leftHolder.container = (ViewGroup) convertView.findViewById(R.id.left_container);

        viewHolder.leftHolder.voiceContainer = (LinearLayout) convertView.findViewById(R.id.voice_together_left);
        viewHolder.leftHolder.voiceIconView = (ImageView) convertView.findViewById(R.id.left_voice_icon);


        // margin is 55dp in pixels, and the width is screen width minus three margins minus 10. On
        // a 1080-pixel screen at density 3, margin is 165 and the max width is 1080 - 495 - 10 =
        // 575.
        if (viewHolder.leftHolder.container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            final int margin = DimenConverter.dip2px(activity, 55);
            final int screenWidth = ScreenUtils.getScreenWidth(activity);
            final int maxWidth = screenWidth - margin * 3 - 10;
            setBubbleMaxWidth(maxWidth);
        }

        // 2.portrait defaultView
        viewHolder.leftHolder.portraitView = (CircleImageView) convertView.findViewById(R.id.left_portrait);

        // 3.nickname view
        viewHolder.leftHolder.nameView = (TextView) convertView.findViewById(R.id.left_name);

        viewHolder.leftHolder.roleView = (TextView) convertView.findViewById(R.id.tuan_role_left);

        // 4.message view
        viewHolder.leftHolder.messageView = new RichTextWrapper((TextView) convertView.findViewById(R.id.left_message));
        viewHolder.leftHolder.messageView.setMaxWidth(bubbleMaxWidth);

        viewHolder.leftHolder.bubbleWrapper = (FrameLayout) convertView.findViewById(R.id.left_bubble);
        viewHolder.leftHolder.voiceAnimationView = (ImageView) convertView.findViewById(R.id.left_voice_animation);

        viewHolder.leftHolder.voiceTimeView = (TextView) convertView.findViewById(R.id.left_voice_msg_time);

        viewHolder.leftHolder.officialIconView = convertView.findViewById(R.id.im_chat_official_left_icon);
    }

    /**
     * Runs after initLeftHolder, so bubbleMaxWidth already holds the computed width when it is
     * applied to the right message view.
     */
    private void initRightHolder(ViewHolder viewHolder, View convertView) {
        // bubble container
        viewHolder.rightHolder.container = (ViewGroup) convertView.findViewById(R.id.right_container);

        viewHolder.rightHolder.portraitView = (CircleImageView) convertView.findViewById(R.id.right_portrait);
        viewHolder.rightHolder.statusContainer = convertView.findViewById(R.id.right_status_containner);

        // 3.nickname view
        viewHolder.rightHolder.nameView = (TextView) convertView.findViewById(R.id.right_name);

        viewHolder.rightHolder.roleView = (TextView) convertView.findViewById(R.id.tuan_role_right);

        // 4.message view
        viewHolder.rightHolder.messageView = new RichTextWrapper((TextView) convertView.findViewById(R.id.right_message));
        viewHolder.rightHolder.messageView.setMaxWidth(bubbleMaxWidth);

        viewHolder.rightHolder.notSentView = convertView.findViewById(R.id.right_not_sended);
        viewHolder.rightHolder.sendingView = convertView.findViewById(R.id.right_sending);

        viewHolder.rightHolder.bubble = (FrameLayout) convertView.findViewById(R.id.right_bubble);
        viewHolder.rightHolder.voiceContainer = (LinearLayout) convertView.findViewById(R.id.voice_mine_right);
        viewHolder.rightHolder.voiceAnimationView = (ImageView) convertView.findViewById(R.id.right_voice_animation);
        viewHolder.rightHolder.voiceTimeView = (TextView) convertView.findViewById(R.id.right_voice_msg_time);

        viewHolder.rightHolder.officialIconView = convertView.findViewById(R.id.im_chat_official_right_icon);

        // The notSentView tag holds the failed message (set in updateSendStatus), so the shared
        // resend listener can tell which message to resend.
        if (null != resendListener) {
            viewHolder.rightHolder.notSentView.setOnClickListener(resendListener);
        }
    }

    /**
     * Shows exactly one side's container and returns that side's holder for the rest of the
     * binding.
     */
    private SideHolder setSideVisible(ViewHolder viewHolder, boolean isMine) {
        SideHolder sideHolder;
        boolean isLeft = !isMine;

        if (isLeft) {
            viewHolder.leftHolder.container.setVisibility(View.VISIBLE);
            viewHolder.rightHolder.container.setVisibility(View.GONE);
            sideHolder = viewHolder.leftHolder;
        } else {
            viewHolder.leftHolder.container.setVisibility(View.GONE);
            viewHolder.rightHolder.container.setVisibility(View.VISIBLE);
            sideHolder = viewHolder.rightHolder;
        }
        return sideHolder;
    }

    /**
     * Local paths and remote URLs use different loaders, and both fall back to the same default
     * portrait drawable.
     */
    protected void loadPortrait(final CircleImageView imageView, String url) {
        if (ImageLoader.isLocalUrl(url)) {
            ImageLoader.loadLocalImage(imageView, url, R.drawable.im_default_portrait2);
        } else {
            ImageLoader.loadImage(url, imageView, ImageOptions.defaultOptions(),
                    R.drawable.im_default_portrait2, R.drawable.im_default_portrait2);
        }
    }


    /**
     * Tagged URLs that start with OUTLINK_FILE_PREFIX or match this pattern keep their [dyimg]
     * tags; all other tagged URLs are unwrapped to plain links.
     */
    static final String SCREENSHOT_URL_PATTERN = "https?://[0-9a-f].((dx)|(wt))imscreenshot[0-9a-f]?.((acme.((static)|(cdn)))|(im.cdntwo)).(example|(example:[0-9]*))/.*";
    static final String OUTLINK_FILE_PREFIX = "http://outlinkfile.bs2dl.acme.example/";
    /**
     * Caps the tag-unwrapping loop. Because the count is checked before it is incremented, up to
     * 21 matches are handled.
     */
    private static final int MAX_LINKS = 20;

    /**
     * Customize message bubble content here.
     */
    private void bindMessageText(RichTextWrapper target, String text, final ViewHolder holder, final ImMsgInfo msgInfo, int position) {
        // Voice detection applies only to one-to-one messages. A voice message switches the row to
        // voice views and skips all text processing.
        if (msgInfo instanceof Im1v1MsgInfo) {
            if (VoiceMessageDetector.isVoiceMessage(text)) {
                bindVoiceBubble(holder, true, text, msgInfo, position);
                target.setVoiceMessage(text);
                return;
            }
        }

        Matcher m = dyimgPattern.matcher(text);
        int numLinks = 0;
        String result = null;
        // For each tagged URL that is not exempt, the tagged form is replaced by the bare URL. The
        // first replacement starts from text, and later ones apply to result only if it still
        // holds that tagged string.
        while (m.find() && numLinks <= MAX_LINKS) {
            ++numLinks;
            String origin = m.group();
            String truncated = origin.replace("[dyimg]", "").replace("[/dyimg]", "");
            if (!truncated.startsWith(OUTLINK_FILE_PREFIX) &&
                    !truncated.matches(SCREENSHOT_URL_PATTERN)) {
                if (result == null) {
                    result = text.replace(origin, truncated);
                } else if (result.contains(origin)) {
                    result = result.replace(origin, truncated);
                }
            }
        }
        if (result == null) {
            result = text;
        }
        // Image messages get no side padding, and other messages get 20 pixels left and right.
        if (ImageMessageParser.isImageMessage(result)) {
            target.getTextView().setPadding(0, 0, 0, 0);
        } else {
            target.getTextView().setPadding(20, 0, 20, 0);
        }

        // EmoticonParser.truncate is used instead of a plain substring, so text of 500 characters
        // or more is cut to 500 by that parser.
        if (result.length() >= 500) {
            // 超过500字时，就显示截取前500字的内容
            result = EmoticonParser.truncate(result, 500);
        }

        // Mention spans are built on a copy, and the builder's text then replaces result before
        // the URL check.
        if (MentionSpanBuilder.hasMention(result)) {
            MentionSpanBuilder mentionSpanBuilder = new MentionSpanBuilder();
            SpannableString spannableString = new SpannableString(result);
            mentionSpanBuilder.applySpans(activity, spannableString, spannableString.length());
            result = mentionSpanBuilder.buildText();
        }

        // Link spans are added only to plain text that contains a URL. Voice or image payloads and
        // text without links go straight to setTextMessage.
        if (!VoiceMessageDetector.isVoiceMessage(result) && !ImageMessageParser.isImageMessage(result)) {
            if (WapUrlSpanHelper.containsUrl(result)) {
                if (!MLog.isLogLevelAboveVerbose()) {
                    MLog.verbose(this, "devc --- message " + result);
                }
                WapUrlSpanHelper urlSpanHelper = new WapUrlSpanHelper();
                SpannableString spannableString = new SpannableString(result);
                urlSpanHelper.applyUrlSpans(activity, spannableString, spannableString.length());
                urlSpanHelper.setLinkClickListener(new BaseRichTextFilter.OnSpanClickListener() {

                    @Override
                    public void onSpanClicked(View view, Object data) {

                        if (data instanceof WapUrlSpanHelper.UrlSafetyAction) {
                            WapUrlSpanHelper.UrlSafetyAction action = (WapUrlSpanHelper.UrlSafetyAction) data;

                            pendingUrl = action.getUrl();
                            pendingUrl = pendingUrl.substring(0, pendingUrl.length() - 3);
                            String urlBrower = pendingUrl;
                            if (!MLog.isLogLevelAboveVerbose()) {
                                MLog.verbose("devc -- ", " urlBrower " + urlBrower);
                            }

                            if (!pendingUrl.isEmpty() && pendingUrl.length() > 4 && !pendingUrl.substring(0, 4).equals("http")) {
                                pendingUrl = "http://" + pendingUrl;
                            }

                            // A URL with no parsable host does nothing. The host is captured for
                            // openUrl, which picks the web view.
                            final String host = Uri.parse(pendingUrl).getHost();
                            if (null == host) {
                                return;
                            }

                            if (!MLog.isLogLevelAboveVerbose()) {
                                MLog.verbose("devc -- ", " urlBrower " + pendingUrl);
                            }

                            final DialogLinkManager dialogLinkManager = ICoreManagerBase.getCore(IDialogLinkManagerCore.class).getDialogLinkManager();
                            if (ICoreManagerBase.getCore(IMineMessageCore.class).getUrlSafetyLevel(urlBrower) == 0) {
                                CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "1801", "0001");
                                openUrl(host);
                            } else if (ICoreManagerBase.getCore(IMineMessageCore.class).getUrlSafetyLevel(urlBrower) == 1) {
                                CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "1801", "0002");
                                dialogLinkManager.showTitledOkCancelDialog("安全警告", "该网址可能存在危险，请只打开来源可靠的网址！", "继续访问", "返回Acme", true, true, new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {
                                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "1801", "0003");
                                        openUrl(host);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            } else if (ICoreManagerBase.getCore(IMineMessageCore.class).getUrlSafetyLevel(urlBrower) == 2) {
                                dialogLinkManager.showTitledOkDialog("高危警告", "该网址被大量用户举报为盗号木马网站，已被禁止访问", true, true, new DialogLinkManager.OkDialogListener() {
                                    @Override
                                    public void onOk() {
                                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "1801", "0004");
                                    }
                                });
                            }
                        }
                    }
                });

                // A link message still goes through bindVoiceBubble with false, so voice views
                // from a recycled row are hidden.
                bindVoiceBubble(holder, false, result, msgInfo, position);
                target.setRichMessage(urlSpanHelper.getSpannable(), msgInfo, false);

                return;
            }
        }
        bindVoiceBubble(holder, false, result, msgInfo, position);
        target.setTextMessage(result, msgInfo);
    }

    /**
     * Lowercases the host and checks the domain suffix to pick between the two web-view
     * navigations. Both open pendingUrl, not the host.
     */
    public void openUrl(String host) {
        if (host != null && host.toLowerCase(Locale.ROOT).endsWith(YY_DOMAIN_SUFFIX)) {
            ImNavigationUtils.toWebView(activity, pendingUrl);
        } else {
            ImNavigationUtils.toOrdinalWebView(activity, pendingUrl);
        }
    }

    public static final String YY_DOMAIN_SUFFIX = ".acme.example";
    public static final Pattern YY_DOMAIN_PATTERN = Pattern.compile(YY_DOMAIN_SUFFIX);
    private static final String URL_PATTERN_STRING = "\\(?((http|https)://|www[.])[-A-Za-z0-9+&@#/%?=~_()|!:,.;]*[-A-Za-z0-9+&@#/%=~_()|]";

    /**
     * Customize nickname bubble content here.
     */
    protected void setNameText(TextView target, String nickName) {
        // When nicknames are off, the view is hidden and its old text is left as it is.
        setViewVisible(target, showNicknames);
        if (showNicknames) {
            target.setText(nickName);
        }
    }

    /**
     * Static and lazily created in getView, so warning-tip records are shared by every ChatAdapter
     * instance.
     */
    private static PhotoHistoryCache sendHelper;

    /**
     * Only sending and failed states show the status area. Any other sendType hides the container
     * and both indicators, and a null message hides only the container.
     */
    private void updateSendStatus(SideHolder sideHolder, ImMsgInfo msgInfo) {
        if (null != sideHolder) {
            if (null == msgInfo) {
                setViewVisible(sideHolder.statusContainer, false);
            } else {
                MLog.info(this, "update1v1MsgSended  showStatus--- info.sendType == ImMsgInfo.NOT_SENDED " + (msgInfo.sendType == ImMsgInfo.NOT_SENDED) +
                        " info.sendType == ImMsgInfo.SENDING " + (msgInfo.sendType == ImMsgInfo.SENDING)
                        + " info.msgText = " + msgInfo.msgText);
                /* 仅显示发送中、发送失败 */
                if (msgInfo.sendType == ImMsgInfo.NOT_SENDED) {
                    sideHolder.notSentView.setTag(msgInfo);
                    setViewVisible(sideHolder.statusContainer, true);
                    setViewVisible(sideHolder.notSentView, true);
                    setViewVisible(sideHolder.sendingView, false);
                } else if (msgInfo.sendType == ImMsgInfo.SENDING) {
                    setViewVisible(sideHolder.statusContainer, true);
                    setViewVisible(sideHolder.notSentView, false);
                    setViewVisible(sideHolder.sendingView, true);
                } else {
                    setViewVisible(sideHolder.statusContainer, false);
                    setViewVisible(sideHolder.notSentView, false);
                    setViewVisible(sideHolder.sendingView, false);
                }
            }
        }
    }

    /**
     * A previous time of 0 always hides the view, but the text is still formatted and set.
     */
    protected void setTimeText(TextView target, long timestamp) {
        setTimeTextWithPrevious(target, timestamp, 0);
    }

    /**
     * Shows the view only if the previous time is non-zero and the gap is more than 300 seconds.
     * For 1,000,000 ms and 1,301,000 ms, the gap is 301 seconds, so the header shows.
     */
    protected void setTimeTextWithPrevious(TextView target, long timestamp, long previousTimestamp) {
        // display time only when more than 5 minutes
        final int previousDuration = 300;
        final boolean visible = (previousTimestamp == 0) ? false : ((int) ((timestamp - previousTimestamp) / 1000) > previousDuration);
        setViewVisible(target, visible);

        // Only the year of today is taken from this calendar before it is reused for the message
        // time. A message from the current year uses the format without a year.
        Calendar ca = Calendar.getInstance();
        ca.set(Calendar.HOUR_OF_DAY, 23);
        ca.set(Calendar.MINUTE, 59);
        ca.set(Calendar.SECOND, 59);
        int year1 = ca.get(Calendar.YEAR);
        ca.clear();
        ca.setTimeInMillis(timestamp);
        int year2 = ca.get(Calendar.YEAR);
        String time = "";
        if (year1 == year2) {
            time = TimeUtils.formatTime(timestamp, "mon月day日 hour:min");
        } else {
            time = TimeUtils.formatTime(timestamp, "year年mon月day日 hour:min");
        }
        // For a message from today, the first seven characters of the formatted string are
        // dropped.
        boolean currentdate = TimeUtils.isSameDay(timestamp, System.currentTimeMillis());
        if (currentdate) {
            target.setText(time.substring(7));
        } else {
            target.setText(time);
        }
    }

    /**
     * Null views are ignored. Hiding uses GONE, so hidden views take no layout space.
     */
    protected void setViewVisible(View view, boolean visible) {
        if (null != view) {
            if (visible) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Matches group messages whose seq id equals seqid and whose folderId equals timestamp, sets
     * sendType to 33, and moves their time to groupId. The refresh then re-sorts, so the message
     * can change rows.
     */
    public void updateGroupMsgSent(long seqid, long timestamp, long groupId) {
        MLog.info(this, "updateGroupMsg seqId = " + seqid + " fId = " + timestamp + " ts = " + groupId);
        for (ImMsgInfo info : messages) {
            if (info instanceof ImGroupMsgInfo) {
                if (info.getSeqId() == seqid && ((ImGroupMsgInfo) info).folderId == timestamp) {
                    MLog.info(this, "updateGroupMsg timestamp = " + groupId + " seqId = " + seqid + " fId = " + timestamp);
                    ((ImGroupMsgInfo) info).sendType = 33;
                    info.setTimeStamp(groupId);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Uses the same seqid and folderId match as updateGroupMsgSent, but only marks the message
     * NOT_SENDED without changing its time.
     */
    public void markGroupMsgFailed(long seqid, long timestamp, long groupId) {
        for (ImMsgInfo info : messages) {
            if (info instanceof ImGroupMsgInfo && info.getSeqId() == seqid && ((ImGroupMsgInfo) info).folderId == timestamp) {
                ((ImGroupMsgInfo) info).sendType = ImMsgInfo.NOT_SENDED;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every one-to-one message with this seq id gets sendType 33 on success or 32 on failure, and
     * then the list refreshes.
     */
    public void update1v1MsgSent(boolean isSuc, long seqid) {
        MLog.info(this, "update1v1MsgSended start");
        for (ImMsgInfo info : messages) {
            if (info instanceof Im1v1MsgInfo) {
                if (info.getSeqId() == seqid) {
                    int sendType = isSuc ? 33 : 32;
                    ((Im1v1MsgInfo) info).sendType = sendType;
                    MLog.info(this, "update1v1MsgSended ((Im1v1MsgInfo) info).sendType=" + ((Im1v1MsgInfo) info).sendType + " sendStatus=" + sendType);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Every mutation comes through here, so the list is always sorted before a redraw.
     * Collections.sort is stable, so messages that compare equal keep their order.
     */
    @Override
    public void notifyDataSetChanged() {
        try {
            if (messages != null && messages.size() > 0) {
                Collections.sort(messages, new Comparator<ImMsgInfo>() {
                    @Override
                    public int compare(ImMsgInfo lhs, ImMsgInfo rhs) {
                        return compareMessages(lhs, rhs);
                    }

                    // Orders by timestamp. On equal timestamps, two one-to-one messages are
                    // ordered by their global sequence ids through ImSeqUtils, and any other pair
                    // counts as equal.
                    public int compareMessages(ImMsgInfo lhs, ImMsgInfo rhs) {
                        if (lhs.getTimeStamp() > rhs.getTimeStamp()) {
                            return 1;
                        }
                        if (lhs.getTimeStamp() < rhs.getTimeStamp()) {
                            return -1;
                        }
                        if (lhs instanceof Im1v1MsgInfo && rhs instanceof Im1v1MsgInfo) {
                            Im1v1MsgInfo lhsm = (Im1v1MsgInfo) lhs;
                            Im1v1MsgInfo rhsm = (Im1v1MsgInfo) rhs;
                            return ImSeqUtils.compareSeqIds(lhsm.globSeqid, lhsm.globSeqIdEx, rhsm.globSeqid, rhsm.globSeqIdEx);
                        }
                        return 0;
                    }
                });
            }
        } catch (NullPointerException e) {
            MLog.error(this, " chatAdapter notifyDataSetChange " + e);
        }
        super.notifyDataSetChanged();
    }

    public void onPositionChanged(int position) {

    }

    public ImFriendInfo getCurrentFriendInfo() {
        return currentFriendInfo;
    }

    public void setCurrentFriendInfo(ImFriendInfo currentFriendInfo) {
        this.currentFriendInfo = currentFriendInfo;
    }

    /**
     * With true, both sides switch to voice backgrounds and views, only the sender's side gets
     * play controls, and the duration is shown. With false, the voice views are hidden and the
     * text views and bubble backgrounds are restored.
     */
    public void bindVoiceBubble(final ViewHolder holder, boolean isVoiceMessage, String result, final ImMsgInfo msgInfo, int position) {
        if (isVoiceMessage) {
            holder.leftHolder.voiceContainer.setBackgroundResource(R.drawable.im_bg_chat_voice_together_selector);
            holder.rightHolder.voiceContainer.setBackgroundResource(R.drawable.im_bg_chat_voice_mine_selector);
            if (!MLog.isLogLevelAboveVerbose()) {
                MLog.verbose(this, "devc -- msgInfo.readType " + msgInfo.readType);
            }

            // On the left side, readType 18 hides the voice icon and any other value shows it.
            if (msgInfo.readType == 18) {
                holder.leftHolder.voiceIconView.setVisibility(View.GONE);

            } else {
                holder.leftHolder.voiceIconView.setVisibility(View.VISIBLE);

            }

            holder.rightHolder.voiceAnimationView.setVisibility(View.VISIBLE);
            holder.leftHolder.voiceAnimationView.setVisibility(View.VISIBLE);

            holder.leftHolder.voiceTimeView.setVisibility(View.VISIBLE);
            holder.rightHolder.voiceTimeView.setVisibility(View.VISIBLE);
            holder.leftHolder.messageView.setLayoutVisibility(View.GONE);
            holder.rightHolder.messageView.setLayoutVisibility(View.GONE);
            // The animated drawables are set again on every bind, so the AnimationDrawable casts
            // below work even if a previous bind replaced them with a still icon.
            holder.rightHolder.voiceAnimationView.setImageResource(R.drawable.im_chat_yuying_animated_drawable_formine);
            holder.leftHolder.voiceAnimationView.setImageResource(R.drawable.im_chat_yuying_animated_drawable);

            // A message marked animated keeps playing its animation. Otherwise the animation stops
            // and a still icon replaces it.
            if (msgInfo.isSendByMe(LoginUtil.getUid())) {
                AnimationDrawable animationDrawable = ((AnimationDrawable) holder.rightHolder.voiceAnimationView.getDrawable());
                if (msgInfo.animated) {
                    animationDrawable.start();

                } else {
                    animationDrawable.stop();
                    holder.rightHolder.voiceAnimationView.setImageResource(R.drawable.im_voice_chat_mine);
                }
                holder.rightHolder.voiceContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                // Each click toggles isopen. Opening a one-to-one message needs currentFriendInfo,
                // and it makes this message the only one animated and open, plays it and
                // refreshes. Closing stops playback for this message.
                holder.rightHolder.voiceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        msgInfo.isopen = !msgInfo.isopen;
                        if (msgInfo.isopen) {
                            if (msgInfo != null && msgInfo instanceof Im1v1MsgInfo) {
                                if (currentFriendInfo == null) {
                                    MLog.warn(this, "friend info is NULL");
                                } else if (getMessages() != null) {
                                    for (ImMsgInfo im1v1MsgInfo : getMessages()) {
                                        if (im1v1MsgInfo.equals(msgInfo)) {
                                            im1v1MsgInfo.animated = true;
                                            im1v1MsgInfo.isopen = true;
                                        } else {
                                            im1v1MsgInfo.animated = false;
                                            im1v1MsgInfo.isopen = false;
                                        }
                                    }
                                    ICoreManagerBase.getCore(ISayHelloCore.class).playVoice(currentFriendInfo.id, (Im1v1MsgInfo) msgInfo);
                                    notifyDataSetChanged();
                                }
                            } else if (msgInfo != null && msgInfo instanceof ImGroupMsgInfo) {

                            }
                        } else {
                            msgInfo.isopen = false;
                            msgInfo.animated = false;
                            ICoreManagerBase.getCore(ISayHelloCore.class).stopPlayVoice(currentFriendInfo.id, (Im1v1MsgInfo) msgInfo);
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                AnimationDrawable animationDrawable = ((AnimationDrawable) holder.leftHolder.voiceAnimationView.getDrawable());
                if (msgInfo.animated) {
                    animationDrawable.start();

                } else {
                    animationDrawable.stop();
                    holder.leftHolder.voiceAnimationView.setImageResource(R.drawable.im_voice_chat_tegether);

                }
                holder.leftHolder.voiceContainer.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
                // Same toggle as the right-side handler, but this loop reads getMessages() without
                // a null check.
                holder.leftHolder.voiceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgInfo.isopen = !msgInfo.isopen;
                        if (!MLog.isLogLevelAboveVerbose()) {
                            MLog.verbose(this, "devc -- msg.info leftHolder " + msgInfo.isopen);
                        }
                        if (msgInfo.isopen) {
                            if (msgInfo != null && msgInfo instanceof Im1v1MsgInfo) {
                                if (currentFriendInfo == null) {
                                    MLog.warn(this, "friend info is NULL");
                                } else {
                                    for (ImMsgInfo im1v1MsgInfo : getMessages()) {
                                        if (im1v1MsgInfo.equals(msgInfo)) {
                                            im1v1MsgInfo.animated = true;
                                            im1v1MsgInfo.isopen = true;
                                        } else {
                                            im1v1MsgInfo.animated = false;
                                            im1v1MsgInfo.isopen = false;
                                        }
                                    }
                                    ICoreManagerBase.getCore(ISayHelloCore.class).playVoice(currentFriendInfo.id, (Im1v1MsgInfo) msgInfo);
                                    notifyDataSetChanged();
                                }
                            } else if (msgInfo != null && msgInfo instanceof ImGroupMsgInfo) {

                            }
                        } else {
                            msgInfo.isopen = false;
                            msgInfo.animated = false;
                            ICoreManagerBase.getCore(ISayHelloCore.class).stopPlayVoice(currentFriendInfo.id, (Im1v1MsgInfo) msgInfo);
                            notifyDataSetChanged();
                        }
                    }
                });

            }

            // The payload's duration becomes text with two single quotes, so 7 gives "7''".
            // Without a payload, the time views keep their earlier text.
            if (VoiceMessageDetector.isVoiceMessage(result)) {
                VoiceMessageDetector.VoiceMsgPayload voiceMsgPayload = VoiceMessageDetector.parsePayload(result);
                if (voiceMsgPayload != null) {
                    int lenth = voiceMsgPayload.duration;
                    holder.leftHolder.voiceTimeView.setText(lenth + "''");
                    holder.rightHolder.voiceTimeView.setText(lenth + "''");
                }
            }
            // Voice rows clear the bubble backgrounds, so only the voice container background
            // shows.
            holder.leftHolder.bubbleWrapper.setBackgroundResource(0);
            holder.rightHolder.bubble.setBackgroundResource(0);
        } else {
            holder.leftHolder.voiceIconView.setVisibility(View.GONE);
            holder.leftHolder.voiceContainer.setBackgroundResource(R.drawable.im_chatmsgother);
            holder.rightHolder.voiceContainer.setBackgroundResource(R.drawable.im_chatmsgmine);
            holder.leftHolder.messageView.setLayoutVisibility(View.VISIBLE);
            holder.rightHolder.messageView.setLayoutVisibility(View.VISIBLE);
            holder.rightHolder.voiceAnimationView.setVisibility(View.GONE);
            holder.leftHolder.voiceAnimationView.setVisibility(View.GONE);
            holder.leftHolder.voiceTimeView.setVisibility(View.GONE);
            holder.rightHolder.voiceTimeView.setVisibility(View.GONE);
        }
    }

    /**
     * Read when a warning tip is clicked, to choose between the block and unblock buttons.
     */
    public void setBlacklisted(boolean blacklisted) {
        this.blacklisted = blacklisted;
    }
}
