/*
 * Binds a list of system messages to rows that show the sender name, the text, an avatar and an
 * accept button. The message type picks both the avatar source and the action run on accept.
 * setMessages holds the list by reference, and getView reads it through the bounds-checked
 * getMessage. A message whose status is PASSED shows an accepted text instead of the button.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.MessageType;
import com.yy.mobile.plugin.im.core.SysMessageInfo;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的消息列表的adapter
 */
class SystemMsgAdapter extends BaseAdapter {
    private List<SysMessageInfo> messages = new ArrayList<SysMessageInfo>();

    /**
     * The context argument is not kept; rows are inflated with the parent's context in getView.
     */
    public SystemMsgAdapter(Context ctx) {
    }

    /**
     * Stores the given list itself, not a copy; the adapter does not notify its observers here, so
     * callers must do so after replacing or changing the list.
     */
    public void setMessages(List<SysMessageInfo> messages) {
        this.messages = messages;
    }


    public List<SysMessageInfo> getMessages() {
        return messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int i) {
        return getMessage(i);
    }


    public SysMessageInfo getMessage(int i) {
        // Out-of-range positions, including negative ones, yield null instead of throwing; getView
        // then returns the row without changing its contents.
        return (i < 0 || i >= messages.size()) ? null : messages.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the row id, so ids do not follow a message when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int i, View item, final ViewGroup parent) {
        final SysMessageInfo itemData = getMessage(i);
        // Reuses a recycled row when one is given; inflating with attachToRoot false leaves
        // attaching to the list.
        if (item == null) {
            item = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_system_message, parent, false);
        }
        TextView nickName = (TextView) item.findViewById(R.id.nick_name);
        Button btn = (Button) item.findViewById(R.id.acceptBtn);
        Button btnText = (Button) item.findViewById(R.id.acceptTxt);
        TextView textView = (TextView) item.findViewById(R.id.msg_txt);
        CircleImageView headView = (CircleImageView) item.findViewById(R.id.head);

        // Every view lookup is null-checked, so a layout without one of these views still binds
        // the others.
        if (null != itemData) {
            if (null != nickName) {
                nickName.setText(itemData.senderName);
            }
            if (null != textView) {
                // A non-empty reserve1 replaces msgText as the shown text; for example, reserve1
                // "" and msgText "hi" shows "hi".
                String content = TextUtils.isEmpty(itemData.reserve1)? itemData.msgText : itemData.reserve1;
                textView.setText(content);
            }
            
            if(null != headView) {
                // AddFriend and AddReceiveGroup rows use the friend avatar style; every other type
                // uses the group avatar style.
                if (itemData.msgType == MessageType.AddFriend) {
                    FaceHelperFactory.loadFace(itemData.senderPhotoUrl, 0, FaceHelperFactory.FaceType.FriendFace, headView, ImageOptions.defaultOptions(), 604111168);
                }else if(itemData.msgType == MessageType.AddReceiveGroup){
                    // With no photo URL in the message, the portrait title from the sender's
                    // friend record is tried; if the record, its portrait or the title is null,
                    // the empty URL is passed on unchanged.
                    if(CollectionUtils.isEmptyString(itemData.senderPhotoUrl)){
                        ImUserInfo userInfo = ICoreManagerBase.getCore(IImFriendCore.class).getFriendInfo(itemData.senderUid);

                        if(null != userInfo && null != userInfo.getPortrait() && null != userInfo.getPortrait().getTitle()) {
                            FaceHelperFactory.loadFace(userInfo.getPortrait().getTitle(), 0, FaceHelperFactory.FaceType.FriendFace, headView, ImageOptions.defaultOptions(), 604111168);
                        }else {
                            FaceHelperFactory.loadFace(itemData.senderPhotoUrl, 0, FaceHelperFactory.FaceType.FriendFace, headView, ImageOptions.defaultOptions(), 604111168);
                        }

                    }else {
                        FaceHelperFactory.loadFace(itemData.senderPhotoUrl, 0, FaceHelperFactory.FaceType.FriendFace, headView, ImageOptions.defaultOptions(), 604111168);
                    }

                }
                else {
                    FaceHelperFactory.loadFace(itemData.senderPhotoUrl, 0, FaceHelperFactory.FaceType.GroupFace, headView, ImageOptions.defaultOptions(), 604111168);
                }
            }
            
            // The status toggle needs both buttons; PASSED rows show the accepted text and all
            // other statuses show the active button.
            if (null != btn && null != btnText) {
                if (itemData.status == SysMessageInfo.SysMsgStatus.PASSED) {
                    btn.setVisibility(View.GONE);
                    btnText.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(View.VISIBLE);
                    btnText.setVisibility(View.GONE);
                }
                // A new listener is set on every bind and captures this row's itemData, so a
                // recycled row never acts on the message it showed before. Message types other
                // than the three handled here do nothing on click.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (itemData.msgType == MessageType.AddFriend) {
                            IImFriendCore.AddMeReqOperator operator = IImFriendCore.AddMeReqOperator.Accept;
                            // Accepts with the fixed value 1 and empty strings, passing the
                            // original request text back as msgText.
                            CoreFactory.getCore(IImFriendCore.class).handleAddMeReq(itemData.senderUid, 1, "", itemData.msgText, "", operator);
                        } else if (itemData.msgType == MessageType.AddGroup) {
                            // Passes the checksum and type stored with the invitation along with
                            // senderGid, senderFid and senderUid.
                            CoreFactory.getCore(IImGroupCore.class).acceptJoinGroupOrFolderInvitation(itemData.senderGid,
                                    itemData.senderFid, itemData.senderUid, itemData.inviteAddGroupCheckSum, itemData.inviteAddGroupType);

                        } else if (itemData.msgType == MessageType.AddReceiveGroup) {

                            if (!Logger.isLogLevelAboveDebug()) {
                                Logger.info("SystemMsgAdapter", "zs -- itemData.msgType==MessageType.AddReceiveGroup +" + itemData.senderUid + " itemData.senderFid " + itemData.senderFid + " itemData.senderGid " + itemData.senderGid);
                            }
                            // Approves the request from senderUid to join group senderGid.
                            CoreFactory.getCore(IImGroupCore.class).approveJoinGroupRequest(itemData.senderGid, itemData.senderUid);
                        }

                    }
                });
            }

            
        }
        return item;
    }

}
