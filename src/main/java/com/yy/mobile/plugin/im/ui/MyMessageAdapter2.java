/*
 * Fills the rows of the greeting list with a stranger's avatar, last message text, distance and
 * common-concern text. The sender name, time and unread count are bound by the parent adapter's
 * bindSender. Distance and concern text sit in two maps keyed by sender uid, which callers fill
 * through setLbsTimeMap and setCommonConcernData as answers arrive. getView reads the maps at bind
 * time, so a row shows a blank distance and hides its concern block until its uid is present. The
 * message list itself goes through setData into the parent's setMessages.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.foundation.LbsTime;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.ui.home.FaceHelperFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打招呼列表的adapter：陌生人的最后一条消息、未读数、距离与共同关注
 */
public class MyMessageAdapter2 extends MyMessageAdapter {
    /**
     * Entries are only ever merged, never cleared. A later call adds or overwrites entries per
     * uid, and entries for uids no longer in the list stay.
     */
    private Map<Long, LbsTime> lbsTimeMap = new HashMap<Long, LbsTime>();
    private Map<Long, String> commonConcernText = new HashMap<Long, String>();

    public MyMessageAdapter2(Context context) {
        super(context);
    }

    public void setData(List<MyMessageInfo> messages, boolean isShareMode) {
        setMessages(messages, isShareMode);
    }

    public void setLbsTimeMap(Map<Long, LbsTime> lbsTimeMap) {
        // A null map is ignored.
        if (lbsTimeMap != null) {
            this.lbsTimeMap.putAll(lbsTimeMap);
        }
    }

    /**
     * @param commonConcern 每个用户与我共同关注的主播
     * @param userInfo      每个用户的共同关注描述
     */
    public void setCommonConcernData(Map<Long, List<Long>> commonConcern, Map<Long, String> userInfo) {
        // Only the per-user text map is kept; the commonConcern map is not read here.
        if (userInfo != null) {
            this.commonConcernText.putAll(userInfo);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; otherwise inflates the greeting row without
        // attaching it, since the list view adds it itself.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_item_my_sayhello_item, parent, false);
        }
        MyMessageInfo info = getMessage(position);
        RecycleImageView portrait = (RecycleImageView) convertView.findViewById(R.id.portrait);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView content = (TextView) convertView.findViewById(R.id.say_hello_msg_content);
        TextView lbs = (TextView) convertView.findViewById(R.id.lbs);
        TextView desc = (TextView) convertView.findViewById(R.id.msg_desc);
        TextView sendTime = (TextView) convertView.findViewById(R.id.msg_sendtime);
        TextView count = (TextView) convertView.findViewById(R.id.msg_count);

        FaceHelperFactory.loadFace(info.senderPhotoUrl, 0, FaceHelperFactory.FaceType.FriendFace, portrait, ImageOptions.defaultOptions(), R.drawable.im_default_portrait);
        content.setText(info.msgText);
        // A missing entry and a null distance both give an empty string, so a recycled row never
        // keeps the previous sender's distance.
        LbsTime lbsTime = lbsTimeMap.get(info.senderUid);
        lbs.setText(lbsTime == null || lbsTime.distance == null ? "" : lbsTime.distance);
        String concern = commonConcernText.get(info.senderUid);
        desc.setText(concern == null ? "" : concern);
        // The whole concern block is hidden when the text is null or empty, e.g. a uid absent from
        // the map gives GONE.
        convertView.findViewById(R.id.msg_desc_content).setVisibility(TextUtils.isEmpty(concern) ? View.GONE : View.VISIBLE);
        bindSender(info, name, sendTime, count);
        return convertView;
    }
}
