/*
 * Lists the user's IM groups and, on a tap, either opens that group's chat or, when the host's
 * dialog is showing, shares a channel ticket to the tapped group. GroupListPresenter loads the
 * groups and calls back setGroups or showNoData, which feed GroupListAdapter or the base
 * fragment's empty view. The OkCancelDialogHolder handed to newInstance decides picker mode and
 * receives the confirm listener. Groups are reloaded when the view is created, on every resume and
 * from the retry listener.
 */
package com.yy.mobile.plugin.im.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.GroupMsgCore;
import com.yy.mobile.plugin.im.core.ImLoginService;
import com.yy.mobile.plugin.im.core.friend.model.GroupProfile;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.ui.mvp.view.GroupListView;
import com.yy.mobile.plugin.im.ui.friendlist.GroupListPresenter;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.List;

public class MyGroupListFragment extends BaseLinkFragment implements GroupListView {
    private GroupListAdapter adapter;
    /**
     * Set only through newInstance. It may be null, and isPickerMode and showOkCancelDialog both
     * check for that.
     */
    private OkCancelDialogHolder host;
    /**
     * Created in onCreate so it exists before onCreateView asks it to load, and released in
     * onDestroy.
     */
    private GroupListPresenter presenter;

    /**
     * The host is stored straight on the field rather than in the arguments Bundle.
     */
    public static BaseLinkFragment newInstance(OkCancelDialogHolder host) {
        MyGroupListFragment fragment = new MyGroupListFragment();
        fragment.host = host;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new GroupListPresenter(this);
    }

    @Override
    public void onDestroy() {
        presenter.release();
        adapter.releaseSubscriptions();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.im_group_list, container, false);

        ListView listView = (ListView) view.findViewById(R.id.im_list);

        // The view can be rebuilt while the fragment lives on, so the old adapter's subscriptions
        // are dropped before a new adapter takes its place.
        if (adapter != null) {
            adapter.releaseSubscriptions();
        }
        adapter = new GroupListAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // In picker mode a tap asks for confirmation before a ticket is sent. Otherwise it
                // logs an "InChatUI" event and opens the group chat with the group and subgroup
                // ids of that row.
                if (isPickerMode()) {
                    showTicketDialog(position);
                } else {
                    GroupProfile groupProfile = adapter.getGroupItem(position);
                    IHiidoStatisticCore hiido = CoreFactory.getCore(IHiidoStatisticCore.class);
                    hiido.reportEvent(LoginUtil.getUid(), "InChatUI");
                    ImNavigationUtils.toGroupChat(getActivity(), groupProfile.getGroupId(), groupProfile.getSubGroupId(), 0);
                }
            }
        });

        final RelativeLayout searchTextContainer = (RelativeLayout) view.findViewById(R.id.search_text_container);
        searchTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "searchTextContainer onclick");
                }
                // Search opens with the keyboard hidden and gets the same host, so it can be used
                // in picker mode too.
                SearchEntry.getInstance()
                        .enterSearch(getActivity(), host)
                        .setShowKeyboard(false);
            }
        });

        presenter.loadGroups();

        return view;
    }

    /**
     * The position is captured now, but the group is read from the adapter only when OK is
     * pressed. If the list was reloaded in between, the row at that position is the one used.
     */
    private void showTicketDialog(final int position) {
        showOkCancelDialog(new DialogLinkManager.OkCancelMessageDialogListener() {
            @Override
            public void onOk(String title, String entryName) {
                // Sharing needs an IM login. Without one, or when no friend info exists for the
                // user's own uid, only the failure toast is shown and the activity stays open.
                if (!CoreFactory.getCore(ImLoginService.class).isImLoggedIn()) {
                    Toast.makeText(getActivity(), getString(R.string.im_str_share_channel_ticket_failed), Toast.LENGTH_SHORT).show();
                } else {
                    //此时已登陆，可以从IImFriendCore取
                    IImFriendCore friendCore = ICoreManagerBase.getCore(IImFriendCore.class);
                    ImUserInfo userInfo = friendCore.getFriendInfo(LoginUtil.getUid());
                    if (userInfo != null) {
                        // The user's own nickname is sent as the sender name, along with the title
                        // and entry name supplied by the dialog.
                        String fromName = userInfo.getNickName();
                        GroupProfile groupProfile = adapter.getGroupItem(position);
                        GroupMsgCore groupMsgCore = CoreFactory.getCore(GroupMsgCore.class);
                        groupMsgCore.sendChannelTicket(groupProfile.getGroupId(), groupProfile.getSubGroupId(), title, entryName, fromName);
                        Property property = new Property();
                        property.putString("key1", "4");
                        property.putString("key2", "07");
                        IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                        statisticCore.statisticEvent(LoginUtil.getUid(), "52101", "0002", property);
                        Toast.makeText(getActivity(), getString(R.string.im_str_share_channel_ticket_succ), Toast.LENGTH_SHORT).show();
                        // After a successful send the statistic is reported and result code 5002
                        // is set before the activity finishes, so the caller learns the share went
                        // through.
                        getActivity().setResult(5002);
                        getActivity().finish();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.im_str_share_channel_ticket_failed), Toast.LENGTH_SHORT).show();
                    }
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
        // This runs after the load in onCreateView on first display, and again on every later
        // return, so the list shows changes made elsewhere.
        presenter.loadGroups();
    }

    private boolean isPickerMode() {
        if (host != null) {
            return host.isDialogShowing();
        }
        return false;
    }

    /**
     * With no host the listener is dropped and no dialog is shown.
     */
    private void showOkCancelDialog(DialogLinkManager.OkCancelMessageDialogListener dialogListener) {
        if (host != null) {
            host.setDialogListener(dialogListener);
        }
    }

    @Override
    public View.OnClickListener getLoadListener() {
        // This is the retry action; it repeats the same presenter load.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadGroups();
            }
        };
    }

    @Override
    public void showNoData() {
        // Called by the presenter when there are no groups; it shows the base fragment's empty
        // view with the "no group" text.
        showNoData(604111512, R.string.im_str_no_group);
    }

    @Override
    public void setGroups(List<ImGroupInfo> groups) {
        // The presenter supplies the whole list. notifyDataSetChanged makes the ListView redraw
        // with it.
        adapter.setGroups(groups);
        adapter.notifyDataSetChanged();
    }
}
