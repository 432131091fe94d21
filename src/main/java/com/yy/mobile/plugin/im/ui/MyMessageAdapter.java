package com.yy.mobile.plugin.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.MyMessageInfo;
import com.yy.mobile.ui.home.FaceHelperFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表的adapter：每个会话一行，头像、名字、最后一条消息、时间与未读数
 */
public class MyMessageAdapter extends BaseAdapter {
    protected Context context;
    private List<MyMessageInfo> messages = new ArrayList<MyMessageInfo>();
    /**
     * 分享模式只选择分享目标，不显示未读数
     */
    private boolean isShareMode;

    public MyMessageAdapter(Context context) {
        this.context = context;
    }

    public void setMessages(List<MyMessageInfo> messages, boolean isShareMode) {
        this.messages = messages == null ? new ArrayList<MyMessageInfo>() : new ArrayList<MyMessageInfo>(messages);
        this.isShareMode = isShareMode;
        notifyDataSetChanged();
    }

    public void updateList(List<MyMessageInfo> messages, boolean isShareMode) {
        setMessages(messages, isShareMode);
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    public MyMessageInfo getMessage(int position) {
        return (position < 0 || position >= messages.size()) ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.im_item_my_message_item, parent, false);
        }
        MyMessageInfo info = getMessage(position);
        RecycleImageView portrait = (RecycleImageView) convertView.findViewById(R.id.portrait);
        TextView name = (TextView) convertView.findViewById(R.id.name);
        TextView msg = (TextView) convertView.findViewById(R.id.msg);
        TextView time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView count = (TextView) convertView.findViewById(R.id.msg_count);

        if (info.msgType == MessageType.SysMsg) {
            portrait.setImageResource(R.drawable.im_default_portrait);
            // 系统消息行显示最新一条系统消息的摘要
            msg.setText(TextUtils.isEmpty(info.msgOwnerName) ? info.msgText : info.msgOwnerName);
        } else if (info.msgType == MessageType.GroupMsg) {
            FaceHelperFactory.loadFace(info.senderPhotoUrl, 0, FaceHelperFactory.FaceType.GroupFace, portrait, ImageOptions.defaultOptions(), R.drawable.im_recent_groupicon);
            msg.setText(TextUtils.isEmpty(info.msgOwnerName) ? info.msgText : info.msgOwnerName + ":" + info.msgText);
        } else {
            FaceHelperFactory.loadFace(info.senderPhotoUrl, 0, FaceHelperFactory.FaceType.FriendFace, portrait, ImageOptions.defaultOptions(), R.drawable.im_default_portrait);
            msg.setText(info.msgText);
        }
        bindSender(info, name, time, count);
        return convertView;
    }

    /**
     * 名字（没有时显示uid）、发送时间与未读数（分享模式不显示）
     */
    protected void bindSender(MyMessageInfo info, TextView name, TextView time, TextView count) {
        name.setText(TextUtils.isEmpty(info.getSenderName()) ? String.valueOf(info.senderUid) : info.getSenderName());
        time.setText(info.sendTime > 0 ? info.getSenderTimeFormatString() : "");
        if (!isShareMode && info.unReadCount > 0) {
            count.setText(info.unReadCount > 99 ? "99+" : String.valueOf(info.unReadCount));
            count.setVisibility(View.VISIBLE);
        } else {
            count.setVisibility(View.GONE);
        }
    }
}
