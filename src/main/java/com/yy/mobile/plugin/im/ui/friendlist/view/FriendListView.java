/*
 * Operations FriendListPresenter may call on the friend list screen: status and refresh control,
 * adapter and resume checks, and a shared map of room status keyed by Long ids.
 */
package com.yy.mobile.plugin.im.ui.friendlist.view;

import com.garvato.core.foundation.DirectSeedingRoomStatusInfo;

import java.util.Map;

/**
 * View contract of the friend list tab (MyFriendListFragment) for FriendListPresenter.
 */
public interface FriendListView {
    void hideStatus();

    void showNoData();

    void refreshData(boolean async);

    void notifyDataChanged();

    boolean isFragmentResumed();

    boolean hasAdapter();

    Map<Long, DirectSeedingRoomStatusInfo> getRoomStatusMap();

    void setRoomStatusMap(Map<Long, DirectSeedingRoomStatusInfo> roomStatusMap);
}
