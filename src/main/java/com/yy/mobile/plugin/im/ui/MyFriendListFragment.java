/*
 * Lists the user's friends in a floating-group expandable list backed by a FriendListAdapter, with
 * loading driven by a FriendListPresenter through the FriendListView callbacks. Loading runs on
 * each resume and from the load listener. refreshData fills the adapter and posts the redraw to
 * the handler. The optional OkCancelDialogHolder passed to newInstance decides the mode: while its
 * dialog shows, tapping a friend sends a share message through that dialog, and otherwise it opens
 * a personal chat. The adapter is registered as a core client when the view is created and
 * unregistered when replaced or destroyed.
 */
package com.yy.mobile.plugin.im.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ISayHelloCore;
import com.yy.mobile.plugin.im.core.ImLoginService;
import com.yy.mobile.plugin.im.ui.friendlist.FriendListPresenter;
import com.yy.mobile.plugin.im.ui.friendlist.view.FriendListView;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.FloatingGroupExpandableListView;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.foundation.DirectSeedingRoomStatusInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.HashMap;
import java.util.Map;

public class MyFriendListFragment extends BaseLinkFragment implements FriendListView {

    private static final String TAG = "MyFriendListFragment";
    private FloatingGroupExpandableListView listView;
    private FriendListAdapter groupAdapter = null;
    private FriendListPresenter friendListPresenter;

    /**
     * May be null, and then the fragment is never in select mode and the message dialog is never
     * set up.
     */
    private OkCancelDialogHolder callback;

    /**
     * The callback is stored straight in the field and passed later to the presenter and to the
     * search entry.
     */
    public static BaseLinkFragment newInstance(OkCancelDialogHolder callback) {
        MyFriendListFragment fragment = new MyFriendListFragment();
        fragment.callback = callback;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        friendListPresenter = new FriendListPresenter(this, callback);
    }

    @Override
    public void onDestroy() {

        // Disposes the adapter's subscription and unregisters it from the core manager, then
        // releases the presenter.
        if (groupAdapter != null) {
            groupAdapter.disposeSubscription();
            ICoreManagerBase.removeClient(groupAdapter);
        }
        if (friendListPresenter != null) {
            friendListPresenter.release();
        }
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.im_friend_list, container, false);
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.info(TAG, "MyFriendListFragment onCreateView");
        }
        listView = (FloatingGroupExpandableListView) view.findViewById(R.id.im_list_expand);

        // Each new view gets a fresh adapter, so the old one is disposed and unregistered first to
        // avoid two registered clients.
        if (groupAdapter != null) {
            groupAdapter.disposeSubscription();
            ICoreManagerBase.removeClient(groupAdapter);
        }
        groupAdapter = new FriendListAdapter(getActivity());
        ICoreManagerBase.addClient(groupAdapter);
        listView.setGroupIndicator(null);
        // The adapter is wrapped so the list can float group headers.
        listView.setAdapter(new FloatingGroupExpandableListView.WrapperAdapter(groupAdapter));
        listView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning false lets groups expand and collapse as usual.
                return false;
            }
        });
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Select mode means the callback's dialog is showing; a tap then shares to the
                // tapped friend. Otherwise it records a statistic and opens a chat with that user.
                if (isSelectMode()) {
                    shareToChannel(groupPosition, childPosition);
                } else {
                    CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(
                            LoginUtil.getUserId(), "InChatUI");
                    ImNavigationUtils.toPersonalChat(getActivity(), groupAdapter.getChildUser(groupPosition, childPosition).getUserId());
                }
                // True marks the child click as handled.
                return true;
            }
        });
        RelativeLayout searchTextContainer = (RelativeLayout) view.findViewById(R.id.search_text_container);
        searchTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.info(TAG, "searchTextContainer onclick");
                }
                // The search screen gets the same callback, so it can share in select mode too.
                SearchEntry.getInstance().from(getActivity(), callback).show(true);
            }
        });

        return view;
    }

    private void shareToChannel(final int groupPosition, final int childPosition) {
        // Installs this listener on the callback's dialog. Nothing is sent until OK is pressed,
        // and cancel does nothing.
        showMessageDialog(new DialogLinkManager.OkCancelMessageDialogListener() {
            @Override
            public void onOk(final String message, final String extraMessage) {
                // Messages go out only when IM is logged in; otherwise a failure toast is shown
                // and the screen stays open.
                if (CoreFactory.getCore(ImLoginService.class).isImLoggedIn()) {
                    CoreFactory.getCore(ISayHelloCore.class).sendTextMsg(
                            groupAdapter.getChildUser(groupPosition, childPosition).getUserId(), message);
                    // The extra message is sent as a second text only when it is non-empty.
                    if (!CollectionUtils.isEmpty(extraMessage)) {
                        CoreFactory.getCore(ISayHelloCore.class).sendTextMsg(
                                groupAdapter.getChildUser(groupPosition, childPosition).getUserId(), extraMessage);
                    }
                    // 上报统计数据
                    Property property = new Property();
                    property.putString("key1", String.valueOf(4));
                    property.putString("key2", "07");
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendEventStatisticWithProperty(LoginUtil.getUserId(), "52101", "0002", property);

                    Toast.makeText(getActivity(),
                            getString(R.string.im_str_share_channel_ticket_succ), Toast.LENGTH_SHORT).show();
                    // Sets result code 5002 and closes the host activity after a successful share.
                    getActivity().setResult(5002);
                    getActivity().finish();
                } else {
                    Toast.makeText(getActivity(),
                            getString(R.string.im_str_share_channel_ticket_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The friend list reloads every time the fragment resumes.
        friendListPresenter.loadFriendList();
    }

    private boolean isSelectMode() {
        // Null callback counts as not selecting.
        return callback != null ? callback.isDialogShowing() : false;
    }

    private void showMessageDialog(DialogLinkManager.OkCancelMessageDialogListener dialogListener) {
        if (callback != null) {
            callback.setDialogListener(dialogListener);
        }
    }

    @Override
    public View.OnClickListener getLoadListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.info(TAG, "ly--getLoadListener--");
                }
                friendListPresenter.loadFriendList();
            }
        };
    }


    @Override
    public void showNoData() {
        showNoData(R.drawable.im_friend_list_empty_img, R.string.im_str_no_friend);
    }

    @Override
    public void refreshData(boolean async) {
        // The adapter decides from async whether a refresh is needed. Data is rebuilt with the
        // current select mode, and the redraw is posted to the handler.
        if (groupAdapter.needsRefresh(async)) {
            groupAdapter.setData(isSelectMode());
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    groupAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void notifyDataChanged() {
        if (groupAdapter != null) {
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean hasAdapter() {
        return listView != null && listView.getAdapter() != null;
    }


    @SuppressLint("UseSparseArrays")
    @Override
    public Map<Long, DirectSeedingRoomStatusInfo> getRoomStatusMap() {
        // Returns a copy so callers cannot change the adapter's map, or an empty map when there is
        // no adapter or no map.
        return groupAdapter != null && groupAdapter.getRoomStatusMap() != null ? new HashMap<>(groupAdapter.getRoomStatusMap()) : new ArrayMap<Long, DirectSeedingRoomStatusInfo>();
    }

    @Override
    public void setRoomStatusMap(Map<Long, DirectSeedingRoomStatusInfo> roomStatusMap) {
        groupAdapter.setRoomStatusMap(roomStatusMap);
    }

    @Override
    public boolean isFragmentResumed() {
        return isResumed();
    }
}
