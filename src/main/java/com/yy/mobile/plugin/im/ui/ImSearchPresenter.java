/*
 * Runs keyword searches over the IM friend list or group list and hands the matches to a
 * GroupListView, and also sends channel tickets or channel invites for the screen that owns that
 * view. A T9SearchEngine is created with the presenter and closed by release(). Each search copies
 * the current friends or groups into baseList, indexes them in the engine, filters them by the
 * key, and moves the matches into resultList before showing it. setFriendMode chooses which list
 * search() reads. The two sharing methods act only while the IM login is active: on success they
 * set a result on the hosting Activity and finish it, otherwise they show a failure toast.
 */
package com.yy.mobile.plugin.im.ui;

import android.app.Activity;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.FriendItem;
import com.yy.mobile.plugin.im.core.ISayHelloCore;
import com.yy.mobile.plugin.im.core.GroupMsgCore;
import com.yy.mobile.plugin.im.core.ImLoginService;
import com.yy.mobile.plugin.im.core.ImFriendCoreImpl;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.util.T9SearchEngine;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * 搜索界面的p层，负责关键字搜索，转化为业务数据，交给V层处理，V层只做展示
 */
public class ImSearchPresenter {

    private static final String TAG = "MySearchPresenter";

    /**
     * Supplies the Context for toasts; the sharing methods cast that context to Activity, so the
     * view must live inside an Activity.
     */
    private GroupListView view;
    private T9SearchEngine t9Engine;
    /**
     * Working list for one search: search() fills it, replaces it with the filtered matches, then
     * clears it once they are moved into resultList.
     */
    private List<FriendItem> baseList = new ArrayList<FriendItem>();
    /**
     * The same instance is passed to showGroupList and returned by getResultList.
     */
    private List<FriendItem> resultList = new ArrayList<FriendItem>();
    /**
     * false (the default) searches groups, true searches friends.
     */
    private boolean isFriendMode = false;

    /**
     * The engine is created here and must be closed through release() once the presenter is no
     * longer used.
     */
    public ImSearchPresenter(GroupListView view) {
        this.view = view;
        t9Engine = new T9SearchEngine();
        t9Engine.create();
    }

    public void release(){
        t9Engine.close();
    }

    public List<FriendItem> getResultList() {
        return resultList;
    }

    public void setFriendMode(boolean friendMode) {
        this.isFriendMode = friendMode;
    }

    /**
     * Sends the phone number to uidToGet as one text message, and the email as a second one only
     * when it is non-empty.
     */
    public void sendChannelTicket(long uidToGet, String phoneNumber, String email) {
        if(CoreFactory.getCore(ImLoginService.class).isImLoggedIn()) {
            CoreFactory.getCore(ISayHelloCore.class).sendTextMsg(uidToGet, phoneNumber);
            if(!CollectionUtils.isEmptyString(email)) {
                CoreFactory.getCore(ISayHelloCore.class).sendTextMsg(uidToGet, email);
            }

            ((Activity) view.getContext()).setResult(5002);
            ((Activity) view.getContext()).finish();
        } else {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.im_str_share_channel_ticket_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void shareChannelInvite(long sid, long ssid, String shareUrl, String shareTitle) {
        if(CoreFactory.getCore(ImLoginService.class).isImLoggedIn()) {
            // The nickname comes from the friend core's record for the current user; with no
            // record it falls back to an empty string.
            ImUserInfo userInfo = CoreFactory.getCore(IImFriendCore.class).getFriendInfo(LoginUtil.getUid());
            String nickName = userInfo == null?"":userInfo.getNickName();
            CoreFactory.getCore(GroupMsgCore.class).shareChannel(sid, ssid, shareUrl, shareTitle, nickName);
            ((Activity) view.getContext()).setResult(5002);
            ((Activity) view.getContext()).finish();
        } else {
            Toast.makeText(view.getContext(), view.getContext().getString(R.string.im_str_share_channel_ticket_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @param key 输入的关键字
     */
    public void search(String key) {
        if (isFriendMode) {
            List<ImFriendInfo> imBaseList = ICoreManagerBase.getCore(IImFriendCore.class).getFriendList();
            if (!CollectionUtils.isEmpty(imBaseList)) {
                // ImFriendInfo is a FriendItem subtype, so friends join the working list directly;
                // the index is built over that list before the key filters it.
                baseList.addAll(imBaseList);
                ImFriendCoreImpl.buildSearchIndex(t9Engine, baseList);
                baseList = ImFriendCoreImpl.searchFriends(t9Engine, baseList, key);

                if(!Logger.isLogLevelAboveDebug()){
                    Logger.debug(this," mBaseImListinfos.size " + baseList.size());
                }

                // Example of the ordering below: matches [A online, B offline, C invisible, D
                // online] move A and D into resultList and leave [B, C], which are then appended,
                // giving [A, D, B, C].
                if (baseList != null) {
                    // 在线好友排在前面
                    for (int i = 0; i < baseList.size(); i++) {
                        if (!Logger.isLogLevelAboveDebug()) {
                            Logger.debug(this,"onlineStatus-  " + ((ImFriendInfo) baseList.get(i)).onlineStatus + " " + ((ImFriendInfo) baseList.get(i)));
                        }
                        // Any state other than Offline or Invisible counts as online; after a
                        // removal, i-- makes the loop revisit the index that now holds the next
                        // element, so none is skipped.
                        if (((ImFriendInfo) baseList.get(i)).onlineStatus != UserInfo.OnlineState.Offline && ((ImFriendInfo) baseList.get(i)).onlineStatus != UserInfo.OnlineState.Invisible ) {
                            resultList.add((ImFriendInfo) baseList.get(i));
                            baseList.remove(i);
                            i--;
                        }
                    }
                    resultList.addAll(baseList);

                    if (baseList != null) {
                        baseList.clear();
                    }
                    view.showGroupList(resultList);
                } else {
                    view.showGroupList(baseList);
                }
            }
        } else {
            // Group mode reuses the friend search helpers because ImGroupInfo is also a
            // FriendItem, and it shows the matches in the order searchFriends returns them, with
            // no online ordering.
            List<ImGroupInfo> imGroupInfos = ICoreManagerBase.getCore(IImGroupCore.class).getGroupList();
            if (!CollectionUtils.isEmpty(imGroupInfos)) {
                baseList.addAll(imGroupInfos);
                ImFriendCoreImpl.buildSearchIndex(t9Engine, baseList);
                baseList = ImFriendCoreImpl.searchFriends(t9Engine, baseList, key);
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this,"zs--groupinfo = " + baseList);
                }
                if (baseList != null) {
                    resultList.addAll(baseList);
                    view.showGroupList(resultList);
                    baseList.clear();
                } else {
                    view.showGroupList(baseList);
                }
            }
        }
    }
}
