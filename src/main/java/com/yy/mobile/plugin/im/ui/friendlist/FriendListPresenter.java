/*
 * Keeps a friend list view in step with the favorites held in FriendStore and with each favorite's
 * live-room status. The constructor registers the presenter with ICoreManagerBase so that its
 * @CoreEvent methods receive friend and room-status callbacks, and release must be called to
 * unregister. Friend-list change events go to loadFriendList, which redraws the view and asks
 * IDirectSeedingRoomStatusCore for the favorites' link state. That answer arrives in
 * onImGetUserLinkStateRes and is merged into the view's room-status map. Online-status events
 * redraw without a new live-state request.
 */
package com.yy.mobile.plugin.im.ui.friendlist;

import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;
import com.yy.mobile.plugin.im.core.sdkwrapper.OnlineStateUtil;
import com.yy.mobile.plugin.im.ui.OkCancelDialogHolder;
import com.yy.mobile.plugin.im.ui.friendlist.view.FriendListView;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.DirectSeedingRoomStatusInfo;
import com.garvato.core.foundation.IDirectSeedingRoomStatusClient;
import com.garvato.core.foundation.IDirectSeedingRoomStatusCore;
import com.garvato.core.user.UserInfo;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendListPresenter {
    private static final String TAG = "MyFriendListPresenter";
    private FriendListView view;
    private OkCancelDialogHolder source;
    private Disposable disposable;

    public FriendListPresenter(FriendListView view, OkCancelDialogHolder source) {
        // Registers before the fields are set, so event delivery starts at construction. Pair it
        // with release.
        ICoreManagerBase.addClient(this);
        this.view = view;
        this.source = source;
        init();
    }

    private void init() {

    }

    // 释放资源，注销事件监听
    public void release() {
        // Unregisters from core events, so no callback reaches the view after this.
        ICoreManagerBase.removeClient(this);
        if (disposable != null) {
            disposable.dispose();
        }
    }

    //加载好友列表数据
    public void loadFriendList() {
        getFriendDataList(true);
    }

    // 获取好友列表数据
    public void getFriendDataList(boolean requestLiveState) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "getFriendDataList, friend list size: %d", new Object[]{CollectionUtils.sizeOf(FriendStore.INSTANCE.getState().getRoleInfo().getFolders())});
        }
        FriendListState friendListState = FriendStore.INSTANCE.getState().getRoleInfo();
        // Whether there are any favorites decides between showing the list and the empty state.
        if (friendListState.hasFavorites()) {
            view.hideStatus();
            // The flag is true only when a dialog holder was given and its dialog is showing.
            view.refreshData(source != null && source.isDialogShowing());
            // With true, notifyDataChanged is skipped here. The view is updated later through
            // setRoomStatusMap when the link-state response arrives.
            if (requestLiveState) {
                requestFriendLiveState();
            } else {
                view.notifyDataChanged();
            }
        } else {
            view.showNoData();
        }

    }

    // 请求直播状态
    private void requestFriendLiveState() {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "[requestFriendLiveState]");
        }
        // Skips the request while the fragment is not resumed, so a hidden list sends no
        // live-state queries.
        if (!view.isFragmentResumed()) {
            return;
        }

        FriendListState friendListState = FriendStore.INSTANCE.getState().getRoleInfo();
        // Copies the favorite ids into a new list. An empty set sends no request, and the existing
        // room-status map stays as it is.
        List<Long> uidList = new ArrayList<>(friendListState.getFavoriteIds());
        if (uidList.size() > 0) {
            if (!Logger.isLogLevelAboveDebug()) {
                Logger.debug(TAG, "[requestFriendLiveState] uidList size: %d", new Object[]{CollectionUtils.listSize(uidList)});
            }
            ICoreManagerBase.getCore(IDirectSeedingRoomStatusCore.class).requestUserLinkState(uidList);
        }
    }

    @CoreEvent(coreClientClass = IDirectSeedingRoomStatusClient.class)
    public void onImGetUserLinkStateRes(long requestUid, long interUid, Map<Long, DirectSeedingRoomStatusInfo> userLinkState, String exMsg) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "[onImGetUserLinkStateRes] userLinkState size=" + CollectionUtils.mapSize(userLinkState));
        }
        // The response is dropped when the view has no adapter yet.
        if (!view.hasAdapter())
            return;
        Map<Long, DirectSeedingRoomStatusInfo> liveStateMap = view.getRoomStatusMap();
        // A non-empty response is merged in, and only uids that are still favorites are stored.
        // Entries for other uids stay. For example, map {1:A}, response {2:B, 3:C} and favorites
        // {1, 2} give {1:A, 2:B}.
        if (CollectionUtils.mapSize(userLinkState) > 0) {
            FriendListState friendListState = FriendStore.INSTANCE.getState().getRoleInfo();
            if (friendListState.hasFavorites()) {
                for (Long key : userLinkState.keySet()) {
                    long uid = key;
                    if (FriendStore.INSTANCE.getState().getRoleInfo().isFavorite(uid)) {
                        liveStateMap.put(uid, userLinkState.get(uid));
                    }
                }
                view.setRoomStatusMap(liveStateMap);
            }
        } else {
            // A null or empty response clears every stored status before pushing the map back.
            liveStateMap.clear();
            view.setRoomStatusMap(liveStateMap);
        }
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onRequestFriendList(List<ImFriendInfo> friendInfoList, CoreError coreError) {
        // Any non-empty list triggers a full reload with a live-state request. An empty or null
        // list shows the empty state, whatever coreError holds.
        if (CollectionUtils.listSize(friendInfoList) > 0) {
            view.hideStatus();
            loadFriendList();
        } else {
            view.showNoData();
        }
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onRequestFriendOnlineStatus(Map<Long, OnlineStateUtil> onlineStateMap, CoreError coreError) {
        // Online-status changes only redraw. Live-state is not requested again, so room statuses
        // keep their last values.
        getFriendDataList(false);
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onDeleteFriendNotify(long uid, CoreError coreError) {
        // Deletes, folder deletes, info changes and adds all reload and request live-state again.
        loadFriendList();
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onDeleteFriendFolderNotify(int folderId, CoreError coreError) {
        loadFriendList();
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onFriendInfoChangedNotify(ImFriendInfo friendInfo) {
        loadFriendList();
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onFriendOnlineStatusChangedNotify(long uid, UserInfo.OnlineState onlineState) {
        getFriendDataList(false);
    }

    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onAddFriendNotify(long uid, int folderId, ImFriendInfo friendInfo) {
        loadFriendList();
    }
}
