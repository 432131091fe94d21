/*
 * Renders chat rows whose reverse1 ext map carries special entries as custom rows, and hands every
 * other row to the parent ChatAdapter. getItemViewType reads the map for each message and picks
 * one of four custom view types (red packet, two gather variants, system notice), and
 * getViewTypeCount reserves room for them. getView then inflates or reuses a holder for that type
 * and applies shared decorations: unread divider, time, sender side, name, avatar, role and
 * official mark. It then calls bindHolder, which parses the JSON under the matching key and fills
 * the type-specific views. Each holder's setSendByMe must run before binding, because it chooses
 * which side's views the later steps write into.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParseException;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupMsgInfo;
import com.yy.mobile.plugin.im.core.ImMsgInfo;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoGatherInfo;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCache;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketInfo;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoSysInfo;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCore;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoGatherExtInfo;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.util.Base64Utils;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.DisplayUtils;
import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreFactory;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * The type parameter lets the same adapter serve any ImMsgInfo subtype, but the custom rows are
 * only filled in for ImGroupMsgInfo messages; bindHolder returns early for anything else.
 */
public class PaoSaoChatAdapter<T extends ImMsgInfo> extends ChatAdapter<T> {

    private final static String LOG_TAG = "PaoSaoChatAdapter";

    /**
     * The custom view types are 1 to 4, and getView treats any type above 0 as a custom row; the
     * gather types 1 and 2 share one layout and differ only in how bindGatherHolder styles it.
     */
    private final static int VIEW_TYPE_GATHER_PLAIN = 1;
    private final static int VIEW_TYPE_GATHER_LEVEL = 2;
    private final static int VIEW_TYPE_RED_PACKET = 3;
    private final static int VIEW_TYPE_SYS = 4;

    /**
     * Both listeners are read inside onClick at click time rather than when the row is bound, so
     * they can be set or replaced after rows are already on screen, and a null listener makes the
     * click do nothing.
     */
    public OnGatherClickListener gatherListener;
    public OnRedPacketClickListener redPacketListener;

    /**
     * The activity is handed to ChatAdapter and later used here for layout inflation and for
     * opening a sender's profile.
     */
    public PaoSaoChatAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The view type is computed before the message is fetched because it decides both which
        // layout is inflated and whether the parent adapter handles the row at all.
        int viewType = getItemViewType(position);
        final T msgInfo = getMessageAt(position);
        View resultView = convertView;
        if (viewType > 0) { // 不是普通消息
            BaseHolder viewHolder = null;
            // A null convertView means a fresh row: the layout for the type is inflated and a
            // holder is stored as the view's tag so later recycling can recover it without
            // repeated findViewById calls.
            if (convertView == null) {
                if (viewType == VIEW_TYPE_GATHER_PLAIN || viewType == VIEW_TYPE_GATHER_LEVEL) { // 新进集结
                    convertView = LayoutInflater.from(activity)
                            .inflate(R.layout.im_item_paosao_gather, null, false);
                    viewHolder = new GatherHolder(convertView);
                } else if (viewType == VIEW_TYPE_RED_PACKET) { // 红包
                    convertView = LayoutInflater.from(activity)
                            .inflate(R.layout.im_item_paosao_red_packet, null, false);
                    viewHolder = new RedPacketHolder(convertView);
                } else if (viewType == VIEW_TYPE_SYS) { // 系统消息
                    convertView = LayoutInflater.from(activity)
                            .inflate(R.layout.im_item_paosao_sys, null, false);
                    viewHolder = new SysHolder(convertView);
                }
                // convertView stays null only when viewType is above 4, which none of the branches
                // above handle; then no tag is set and viewHolder stays null, so the row falls
                // through to the parent adapter below.
                if (convertView != null) {
                    convertView.setTag(viewHolder);
                    resultView = convertView;
                }
            } else { // convertView != null
                // Reuse relies on the Android list contract that a recycled convertView always
                // comes from a row of the same view type, so the tag is the holder built for that
                // same layout.
                if (viewType == VIEW_TYPE_GATHER_PLAIN || viewType == VIEW_TYPE_GATHER_LEVEL) { // 新进集结
                    resultView = convertView;
                    viewHolder = (BaseHolder) resultView.getTag();
                } else if (viewType == VIEW_TYPE_RED_PACKET) { // 红包
                    resultView = convertView;
                    viewHolder = (BaseHolder) resultView.getTag();
                } else if (viewType == VIEW_TYPE_SYS) { // 系统消息
                    resultView = convertView;
                    viewHolder = (BaseHolder) resultView.getTag();
                }
            }
            if (viewHolder != null) {
                // The divider shows in two cases: the row is the selected message, or it sits at
                // UNREAD_POSITION with readType 16. In either case at least ten rows must remain
                // from here to the end; with 30 rows, position 20 qualifies (30 - 20 = 10) but
                // position 21 does not (9).
                boolean bottomMsgReallyRead = (selectedMessage != null && selectedMessage.equals(msgInfo));
                boolean bottomMsgAsChatRead = (position == UNREAD_POSITION && msgInfo.readType == 16);
                if (getCount() - position >= 10 && (bottomMsgReallyRead || bottomMsgAsChatRead)) {
                    Logger.info("UnreadMsgNavi", "last unread reach. position : %d", position);

                    // The divider starts as a ViewStub. The first time it is needed the stub is
                    // inflated and the resulting TextView is cached in the holder; after that only
                    // its visibility is toggled. The stub cannot be inflated twice.
                    if (viewHolder.unreadDivider == null) {
                        viewHolder.unreadDivider = (TextView) ((ViewStub)resultView.findViewById(R.id.unread_divider_stub)).inflate();
                    } else {
                        viewHolder.unreadDivider.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Rows are recycled, so a divider inflated for an earlier message has to be
                    // hidden explicitly when this message does not qualify.
                    if (viewHolder.unreadDivider != null)
                        viewHolder.unreadDivider.setVisibility(View.GONE);
                }
                // With a previous message available, its timestamp is passed along with this one.
                // Position 0 passes -300L as the previous timestamp instead. Any other position
                // reaching the inner else means the previous message is null, so setTimeText gets
                // only this message's time.
                if (position - 1 >= 0 && getMessageAt(position - 1) != null) {
                    setTimeTextWithPrevious(viewHolder.timeText, msgInfo.getTimeStamp(),
                            getMessageAt(position - 1).getTimeStamp());
                } else {
                    if (position == 0) {
                        setTimeTextWithPrevious(viewHolder.timeText, msgInfo.getTimeStamp(), -300L);
                    } else {
                        setTimeText(viewHolder.timeText, msgInfo.getTimeStamp());
                    }

                }
                // Only gather and red-packet rows are ChatItemHolders; system rows skip all the
                // sender decoration and go straight to bindHolder.
                if (viewHolder instanceof PaoSaoChatAdapter.ChatItemHolder) {
                    // setSendByMe has to run first: it points avatar, nameText, roleText and
                    // officialIcon (and currentSide in subclasses) at the right-hand or left-hand
                    // views, and those fields are null until it runs.
                    boolean sendByMe = msgInfo.isSendByMe(LoginUtil.getUid());
                    ((ChatItemHolder) viewHolder).setSendByMe(sendByMe);
                    // The name comes from the cached friend info when there is any, preferring a
                    // non-empty reserve1 over nickName. Otherwise it comes from the message's own
                    // nickName after stripNumberSuffix; the red-packet cache below builds its
                    // nickname by the same rule.
                    ImFriendInfo imFriendInfo = getCachedFriendInfo(msgInfo.getSendUid());
                    if (imFriendInfo != null) {
                        Logger.info(this, "[alder] imFriendInfo nickname=" + imFriendInfo.nickName);
                        if (CollectionUtils.isEmptyString(imFriendInfo.reserve1)) {
                            setNameText(((ChatItemHolder) viewHolder).nameText, imFriendInfo.nickName);
                        } else {
                            setNameText(((ChatItemHolder) viewHolder).nameText, imFriendInfo.reserve1);
                        }
                    } else {
                        Logger.info(this, "[alder] msgInfo nickname=" + msgInfo.nickName);
                        String nickNameStr = stripNumberSuffix(msgInfo.nickName);
                        setNameText(((ChatItemHolder) viewHolder).nameText, nickNameStr);
                    }

                    if (imFriendInfo != null) {
                        // Without cached friend info an empty URL is passed, so loadPortrait is
                        // still called on the recycled avatar view.
                        loadPortrait(((ChatItemHolder) viewHolder).avatar, imFriendInfo.headPhotoUrl);
                    } else {
                        loadPortrait(((ChatItemHolder) viewHolder).avatar, "");
                    }

                    //默认不显示
                    ((ChatItemHolder) viewHolder).roleText.setVisibility(View.GONE);
                    // The role label is hidden first and only shown again by bindRole, so a
                    // recycled row never keeps a role from another message. It is driven by key
                    // "5", which isPaoSaoExtType excludes, so the role entry never affects the
                    // row's view type.
                    if (!CollectionUtils.isEmptyString(msgInfo.reverse1)) {
                        Map<String, String> extInfoMap = reverseToMap(msgInfo.reverse1);
                        if (!CollectionUtils.isEmptyMap(extInfoMap))
                            if(extInfoMap.containsKey(String.valueOf(5))) {
                                String extInfoJsonStr = extInfoMap.get(String.valueOf(5));
                                PaoSaoGatherExtInfo gatherExtInfo = null;
                                // A parse failure only logs and leaves the role hidden; the rest
                                // of the row still binds.
                                try {
                                    gatherExtInfo = JsonParser.fromJson(extInfoJsonStr, PaoSaoGatherExtInfo.class);
                                } catch (JsonParseException e) {
                                    Logger.error(LOG_TAG, "parse gatherInfo exception", e);
                                    gatherExtInfo = null;
                                }
                                if (gatherExtInfo != null) {
                                    bindRole(((ChatItemHolder) viewHolder).roleText, gatherExtInfo);
                                }
                            }
                    }

                    // The official mark depends on IImFriendCore and is only possible when friend
                    // info is cached; a row without it always hides the mark.
                    if (imFriendInfo != null) {
                        if (CoreFactory.getCore(IImFriendCore.class).isOfficialAccount(imFriendInfo.id)) {
                            ((ChatItemHolder) viewHolder).officialIcon.setVisibility(View.VISIBLE);
                        } else {
                            ((ChatItemHolder) viewHolder).officialIcon.setVisibility(View.GONE);
                        }
                    } else {
                        ((ChatItemHolder) viewHolder).officialIcon.setVisibility(View.GONE);
                    }

                    ((ChatItemHolder) viewHolder).avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The sender uid is read when the avatar is clicked, from the message
                            // captured when the row was bound; uid 0 opens no profile.
                            long uid = msgInfo.getSendUid();
                            if (uid != 0) {
                                ImNavigationUtils.toProfile(activity, uid);
                            }
                        }
                    });
                }
                // Runs after the shared decorations so that currentSide, chosen by setSendByMe, is
                // already set when the type-specific binder fills it.
                bindHolder(viewHolder, position);
            } else { // viewType > 0 but no holder for it
                // Reached only for a view type above 4, where no holder exists, so the parent
                // renders the row instead.
                resultView = super.getView(position, resultView, parent);
            }
        } else { // 普通消息
            resultView = super.getView(position, convertView, parent);
        }
        return resultView;
    }

    /**
     * Dispatches on the holder's class rather than the view type, so both gather types go to
     * bindGatherHolder. Non-group messages are skipped, and their type-specific views keep what an
     * earlier binding left in them.
     */
    private void bindHolder(@NonNull Object holder, int position) {
        T msgInfo = getMessageAt(position);
        if (msgInfo == null || !(msgInfo instanceof ImGroupMsgInfo))
            return;
        if (holder instanceof GatherHolder) {
            bindGatherHolder((GatherHolder)holder, (ImGroupMsgInfo)msgInfo);
        } else if (holder instanceof RedPacketHolder) {
            bindRedPacketHolder((RedPacketHolder)holder, (ImGroupMsgInfo)msgInfo);
        } else if (holder instanceof SysHolder) {
            bindSysHolder((SysHolder)holder, (ImGroupMsgInfo)msgInfo);
        }
    }

    /**
     * Reads the gather JSON under key "2". If the key is missing or parsing fails, gatherInfo
     * stays null and none of the views are touched, so the recycled row keeps its earlier content.
     */
    private void bindGatherHolder(@NonNull GatherHolder holder, @NonNull ImGroupMsgInfo groupMsgInfo) {
        PaoSaoGatherInfo gatherInfo = null;
        String extInfoJsonStr = null;
        if (!CollectionUtils.isEmptyString(groupMsgInfo.reverse1)) {
            Map<String, String> extInfoMap = reverseToMap(groupMsgInfo.reverse1);
            if (!CollectionUtils.isEmptyMap(extInfoMap))
                if(extInfoMap.containsKey(String.valueOf(2))) {
                    extInfoJsonStr = extInfoMap.get(String.valueOf(2));
                    try {
                        gatherInfo = JsonParser.fromJson(extInfoJsonStr, PaoSaoGatherInfo.class);
                    } catch (JsonParseException e) {
                        Logger.error(LOG_TAG, "parse gatherInfo exception", e);
                    }
                }
        }
        if (gatherInfo != null) {
            // Type 0 hides the avatar and puts icons 4 dp to the left of the description and the
            // name, with the blue mark. Type 1 shows the avatar, clears those icons and uses the
            // pink mark. Any other type changes none of these, so the row keeps the styling it had
            // before.
            if (gatherInfo.type == 0) {
                holder.currentSide.avatar.setVisibility(View.GONE);
                Drawable drawable = holder.itemView.getContext().getResources().getDrawable(R.drawable.im_ic_radio);
                Drawable nameDrawable = holder.itemView.getContext().getResources().getDrawable(R.drawable.im_ic_gather);
                int spacing = DisplayUtils.getInstance().dpToPx(4);
                holder.currentSide.descText.setCompoundDrawablePadding(spacing);
                holder.currentSide.nameText.setCompoundDrawablePadding(spacing);
                holder.currentSide.descText.setCompoundDrawablesWithIntrinsicBounds(
                        drawable,
                        null,
                        null,
                        null
                );
                holder.currentSide.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        nameDrawable,
                        null,
                        null,
                        null
                );
                holder.currentSide.iconView.setImageResource(R.drawable.im_mark_blue);
            } else if (gatherInfo.type == 1) {

                holder.currentSide.avatar.setVisibility(View.VISIBLE);
                holder.currentSide.descText.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null
                );
                holder.currentSide.nameText.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        null,
                        null
                );
                holder.currentSide.iconView.setImageResource(R.drawable.im_mark_pink);
            }
            // Checking visibility rather than the type skips the portrait load for type 0. It also
            // loads it for an unknown type when a recycled row still has a visible avatar.
            if (holder.currentSide.avatar.getVisibility() == View.VISIBLE)
                loadPortrait(holder.currentSide.avatar, gatherInfo.logo);
            // The name and message fields are Base64 text, decoded to UTF-8 by decodeBase64; a bad
            // value shows as an empty string rather than failing the bind.
            holder.currentSide.nameText.setText(decodeBase64(gatherInfo.anchornick));
            holder.currentSide.descText.setText(decodeBase64(gatherInfo.message));
            // The anonymous listener needs an effectively final reference, and it hands the parsed
            // info to gatherListener on each click.
            final PaoSaoGatherInfo finalGatherInfo = gatherInfo;
            holder.currentSide.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (gatherListener != null)
                        gatherListener.onGatherClick(v, finalGatherInfo);
                }
            });
        }
    }

    /**
     * Returns "" for an empty input, a decoding exception, an empty decoded array, or an encoding
     * failure, so callers can always pass the result to setText. A valid value is decoded with
     * Base64.DEFAULT and read as UTF-8.
     */
    private String decodeBase64(String content) {
        if (!CollectionUtils.isEmptyString(content)) {
            byte[] decoded = null;
            try {
                decoded = Base64Utils.decode(content, Base64.DEFAULT);
            } catch (Exception e) {
                Logger.error(LOG_TAG, "decode error", e);
            }
            if (decoded != null && decoded.length > 0) {
                try {
                    return new String(decoded, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    Logger.error(LOG_TAG, "UnsupportedEncodingException", e);
                }
            }
        }
        return "";
    }

    /**
     * Reads the red-packet JSON under key "1". If parsing yields nothing, no cache entry is
     * written and the bubble keeps its earlier listener and text.
     */
    private void bindRedPacketHolder(@NonNull RedPacketHolder holder, @NonNull ImGroupMsgInfo groupMsgInfo) {
        PaoSaoRedPacketInfo redPacketInfo = null;
        String extMsgJsonStr = null;
        if (!CollectionUtils.isEmptyString(groupMsgInfo.reverse1)) {
            Map<String, String> extInfoMap = reverseToMap(groupMsgInfo.reverse1);
            if (!CollectionUtils.isEmptyMap(extInfoMap))
                if(extInfoMap.containsKey(String.valueOf(1))) {
                    extMsgJsonStr = extInfoMap.get(String.valueOf(1));
                    try {
                        redPacketInfo = JsonParser.fromJson(extMsgJsonStr, PaoSaoRedPacketInfo.class);
                    } catch (JsonParseException e) {
                        Logger.error(LOG_TAG, "parse PaoSaoRedPacketInfo exception", e);
                    }
                }
        }
        if (redPacketInfo != null) {
            ImFriendInfo imFriendInfo = getCachedFriendInfo(groupMsgInfo.getSendUid());
            // A fresh cache entry is built and stored in PaoSaoRedPacketCore under rpId on every
            // bind of this row, including rebinds during scrolling. The avatar URL is only filled
            // when friend info is cached.
            PaoSaoRedPacketCache redPacketCache = new PaoSaoRedPacketCache();
            if (imFriendInfo != null) {
                redPacketCache.nickname = CollectionUtils.isEmptyString(imFriendInfo.reserve1) ?
                        imFriendInfo.nickName : imFriendInfo.reserve1;
                redPacketCache.avatorUrl = imFriendInfo.headPhotoUrl;
            } else {
                redPacketCache.nickname = stripNumberSuffix(groupMsgInfo.nickName);
            }
            redPacketCache.rpId = redPacketInfo.rpId;
            redPacketCache.desc = redPacketInfo.rpWord;
            CoreFactory.getCore(PaoSaoRedPacketCore.class).putRedPacketCache(redPacketInfo.rpId, redPacketCache);

            // The click hands over the parsed packet; it carries the same rpId as the cache entry
            // stored just above.
            final PaoSaoRedPacketInfo finalRedPacketInfo = redPacketInfo;
            holder.currentSide.bubble.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (redPacketListener != null)
                        redPacketListener.onRedPacketClick(v, finalRedPacketInfo);
                }
            });
            holder.currentSide.descText.setText(redPacketInfo.rpWord);
        }
    }

    /**
     * Reads the system JSON under key "3", falling back to key "4" when "3" is absent. An empty
     * string under either key is not parsed, so sysInfo stays null.
     */
    private void bindSysHolder(@NonNull SysHolder holder, @NonNull ImGroupMsgInfo groupMsgInfo) {
        PaoSaoSysInfo sysInfo = null;

        String extMsgJsonStr = "";
        if (!CollectionUtils.isEmptyString(groupMsgInfo.reverse1)) {
            Map<String, String> extInfoMap = reverseToMap(groupMsgInfo.reverse1);
            if (!CollectionUtils.isEmptyMap(extInfoMap)) {
                if(extInfoMap.containsKey(String.valueOf(3))) {
                    extMsgJsonStr = extInfoMap.get(String.valueOf(3));
                } else if(extInfoMap.containsKey(String.valueOf(4))) {
                    extMsgJsonStr = extInfoMap.get(String.valueOf(4));
                }
                if(!CollectionUtils.isEmptyString(extMsgJsonStr)) {
                    try {
                        sysInfo = JsonParser.fromJson(extMsgJsonStr, PaoSaoSysInfo.class);
                    } catch (JsonParseException e) {
                        Logger.error(LOG_TAG, "parse PaoSaoSysInfo exception", e);
                    }
                }
            }
        }

        if (sysInfo != null) {
            // Type 1 shows the level-up block with a "%s【%s】团" text built from the decoded desc
            // and honor, and loads the logo image. Type 2 shows the same formatted text in the
            // plain notice. Type 0 shows only the decoded desc. Any other type leaves both views
            // as a previous binding set them.
            if (sysInfo.type == 1) {
                holder.sysNoticeUpLevel.setVisibility(View.VISIBLE);
                holder.sysNoticeNormal.setVisibility(View.GONE);

                holder.upLevelTips.setText(String.format("%s【%s】团", decodeBase64(sysInfo.desc), decodeBase64(sysInfo.honor)));
                ImageLoader.loadImage(holder.xunzhangAvatar, sysInfo.logo);
            } else {
                if (sysInfo.type == 2) {
                    holder.sysNoticeUpLevel.setVisibility(View.GONE);
                    holder.sysNoticeNormal.setVisibility(View.VISIBLE);

                    holder.sysNoticeNormal.setText(String.format("%s【%s】团", decodeBase64(sysInfo.desc), decodeBase64(sysInfo.honor)));
                } else if (sysInfo.type == 0) {
                    holder.sysNoticeUpLevel.setVisibility(View.GONE);
                    holder.sysNoticeNormal.setVisibility(View.VISIBLE);

                    holder.sysNoticeNormal.setText(decodeBase64(sysInfo.desc));
                }
            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // The custom types run up to 4, and Android requires every getItemViewType result to be
        // below this count, so 5 covers type indices 0 through 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The parent's type is the fallback. It is returned unchanged for an empty message list,
        // non-group messages, an empty or blank ext map, an unparsable gather entry, or a gather
        // type other than 0 or 1.
        int viewType = super.getItemViewType(position);
        if (CollectionUtils.isEmptyCollection(messages)) {
            return viewType;
        }
        T msg = getMessageAt(position);
        if (msg != null && msg instanceof ImGroupMsgInfo && !CollectionUtils.isEmptyString(((ImGroupMsgInfo) msg).reverse1)) {
            Map<String, String> map = reverseToMap(msg.reverse1);
            if (!CollectionUtils.isEmptyMap(map)) {
                // the first entry with a known ext type decides the view type
                for (Map.Entry<String, String> entry: map.entrySet()) {
                    // Keys are parsed with Integer.valueOf, so a non-numeric key in the map would
                    // throw NumberFormatException out of this method.
                    int type = Integer.valueOf(entry.getKey());
                    if (!isPaoSaoExtType(type)) {
                        continue;
                    }
                    // Key "1" maps to the red-packet row and any other accepted key ("3" or "4")
                    // to the system row. The result depends on which accepted key the map's
                    // iteration order reaches first.
                    if (type == 1) {
                        return VIEW_TYPE_RED_PACKET;
                    }
                    if (type == 2) {
                        try {
                            // The gather JSON is parsed here once to pick the variant, and then
                            // again in bindGatherHolder to fill the row.
                            PaoSaoGatherInfo gatherInfo = JsonParser.fromJson(entry.getValue(), PaoSaoGatherInfo.class);
                            if (gatherInfo.type == 0) {
                                return VIEW_TYPE_GATHER_PLAIN;
                            }
                            if (gatherInfo.type == 1) {
                                viewType = VIEW_TYPE_GATHER_LEVEL;
                            }
                            return viewType;
                        } catch (JsonParseException e) {
                            Logger.error(LOG_TAG, "parse extmsg.value exception", e);
                            return viewType;
                        }
                    }
                    return VIEW_TYPE_SYS;
                }
            }
        }
        return viewType;
    }

    /**
     * Keys 1 to 4 are the only ones that pick a custom row; key 5, used for the role label, is
     * left out on purpose of this check, and any other key is skipped.
     */
    private boolean isPaoSaoExtType(int type) {
        return type == 1 || type == 2 || type == 3 || type == 4;
    }

    public interface OnGatherClickListener {
        void onGatherClick(View view, PaoSaoGatherInfo gatherInfo);
    }

    public interface OnRedPacketClickListener {
        void onRedPacketClick(View view, PaoSaoRedPacketInfo redPacketInfo);
    }

    /**
     * Holds the views every custom layout shares. unreadDivider stays null until getView first
     * inflates its stub for this row.
     */
    private static class BaseHolder {
        public TextView unreadDivider;
        public TextView timeText;

        BaseHolder(@NonNull View view) {
            // Every custom layout must contain tv_time; timeText is used for every custom row in
            // getView.
            timeText = (TextView) view.findViewById(R.id.tv_time);
        }
    }

    /**
     * Looks up both the left and right sender views once. The public fields then alias one side,
     * chosen by setSendByMe, so getView can write to them without knowing which side is in use.
     */
    private static class ChatItemHolder extends BaseHolder {

        public View itemView;
        public CircleImageView avatar;
        public ImageView officialIcon;
        public TextView nameText;
        public TextView roleText;
        private CircleImageView leftAvatar;
        private ImageView leftOfficialIcon;
        private TextView leftName;
        private TextView leftRole;
        private CircleImageView rightAvatar;
        private ImageView rightOfficialIcon;
        private TextView rightName;
        private TextView rightRole;

        ChatItemHolder(@NonNull View view) {
            super(view);
            itemView = view;
            leftAvatar = (CircleImageView) view.findViewById(R.id.left_portrait);
            leftOfficialIcon = (ImageView) view.findViewById(R.id.im_chat_official_left_icon);
            leftName = (TextView) view.findViewById(R.id.left_name);
            leftRole = (TextView) view.findViewById(R.id.tuan_role_left);
            rightAvatar = (CircleImageView) view.findViewById(R.id.right_portrait);
            rightName = (TextView) view.findViewById(R.id.right_name);
            rightOfficialIcon = (ImageView) view.findViewById(R.id.im_chat_official_right_icon);
            rightRole = (TextView) view.findViewById(R.id.tuan_role_right);
        }

        /**
         * Own messages use the right-hand views and others' messages the left-hand views. Because
         * the holder is reused, this must run on every bind so the aliases match the current
         * message.
         */
        void setSendByMe(boolean isSendByMe) {
            if (isSendByMe) {
                avatar = rightAvatar;
                nameText = rightName;
                officialIcon = rightOfficialIcon;
                roleText = rightRole;
            } else {
                avatar = leftAvatar;
                nameText = leftName;
                officialIcon = leftOfficialIcon;
                roleText = leftRole;
            }
        }
    }

    /**
     * Adds the two gather bubbles, one per side. currentSide is null until setSendByMe runs.
     */
    private static class GatherHolder extends ChatItemHolder {
        private GatherSide leftSide = new GatherSide();
        private GatherSide rightSide = new GatherSide();

        public GatherSide currentSide;


        /**
         * Both gather sides are filled from ids in im_item_paosao_gather, which serves both gather
         * view types.
         */
        GatherHolder(@NonNull View view) {
            super(view);
            leftSide.container = view.findViewById(R.id.left_container);
            leftSide.bubble = view.findViewById(R.id.left_bubble);
            leftSide.avatar = (CircleImageView) view.findViewById(R.id.jijie_avator_left);
            leftSide.nameText = (TextView) view.findViewById(R.id.jijie_name_left);
            leftSide.descText = (TextView) view.findViewById(R.id.jijie_desc_left);
            leftSide.iconView = (ImageView) view.findViewById(R.id.jijie_icon_left);
            leftSide.button = view.findViewById(R.id.jijie_btn_left);
            rightSide.container = view.findViewById(R.id.right_container);
            rightSide.bubble = view.findViewById(R.id.right_bubble);
            rightSide.avatar = (CircleImageView) view.findViewById(R.id.jijie_avator_right);
            rightSide.nameText = (TextView) view.findViewById(R.id.jijie_name_right);
            rightSide.descText = (TextView) view.findViewById(R.id.jijie_desc_right);
            rightSide.iconView = (ImageView) view.findViewById(R.id.jijie_icon_right);
            rightSide.button = view.findViewById(R.id.jijie_btn_right);
        }

        @Override
        void setSendByMe(boolean isSendByMe) {
            super.setSendByMe(isSendByMe);
            if (isSendByMe) {
                currentSide = rightSide;
                rightSide.container.setVisibility(View.VISIBLE);
                leftSide.container.setVisibility(View.GONE);
            } else {
                currentSide = leftSide;
                rightSide.container.setVisibility(View.GONE);
                leftSide.container.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Groups one side's gather views so bindGatherHolder can fill whichever side currentSide
         * points at with the same code.
         */
        private class GatherSide {
            public View container;
            public View bubble;
            public CircleImageView avatar;
            public TextView nameText;
            public TextView descText;
            public ImageView iconView;
            public View button;
        }

    }

    /**
     * Same left/right pattern as GatherHolder, but each side holds only a description and a button
     * text.
     */
    private static class RedPacketHolder extends ChatItemHolder {
        private RedPacketSide leftSide = new RedPacketSide();
        private RedPacketSide rightSide = new RedPacketSide();

        public RedPacketSide currentSide;

        RedPacketHolder(@NonNull View view) {
            super(view);
            leftSide.container = view.findViewById(R.id.left_container);
            leftSide.bubble = view.findViewById(R.id.left_bubble);
            leftSide.descText = (TextView) view.findViewById(R.id.hongbao_desc_left);
            leftSide.buttonText = (TextView) view.findViewById(R.id.hongbao_btn_left);
            rightSide.container = view.findViewById(R.id.right_container);
            rightSide.bubble = view.findViewById(R.id.right_bubble);
            rightSide.descText = (TextView) view.findViewById(R.id.hongbao_desc_right);
            rightSide.buttonText = (TextView) view.findViewById(R.id.hongbao_btn_right);
        }

        @Override
        void setSendByMe(boolean isSendByMe) {
            super.setSendByMe(isSendByMe);
            if (isSendByMe) {
                currentSide = rightSide;
                rightSide.container.setVisibility(View.VISIBLE);
                leftSide.container.setVisibility(View.GONE);
            } else {
                currentSide = leftSide;
                rightSide.container.setVisibility(View.GONE);
                leftSide.container.setVisibility(View.VISIBLE);
            }
        }

        /**
         * One side's red-packet views; bindRedPacketHolder only sets bubble's click listener and
         * descText.
         */
        private class RedPacketSide {
            public View container;
            public View bubble;
            public TextView descText;
            public TextView buttonText;
        }
    }

    /**
     * System rows have no sender side and so no setSendByMe. bindSysHolder switches between the
     * plain notice and the level-up block.
     */
    private static class SysHolder extends BaseHolder {
        public TextView sysNoticeNormal;
        public View sysNoticeUpLevel;
        public TextView upLevelTips;
        public CircleImageView xunzhangAvatar;

        /**
         * The level-up block is a separate view containing upLevelTips and the image, so toggling
         * sysNoticeUpLevel shows or hides them together.
         */
        SysHolder(@NonNull View view) {
            super(view);
            sysNoticeNormal = (TextView) view.findViewById(R.id.sys_notice_normal);
            sysNoticeUpLevel = view.findViewById(R.id.sys_notice_up_level);
            xunzhangAvatar = (CircleImageView) view.findViewById(R.id.paosao_xunzhang);
            upLevelTips = (TextView) view.findViewById(R.id.up_level_tips);
        }
    }
}
