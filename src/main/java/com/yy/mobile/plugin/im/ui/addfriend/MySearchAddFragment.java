/*
 * Lets the user type a numeric id and either look up a user to add as a friend or look up a group
 * to join, then lists the results with an add action and a tap-to-open action on each row. The
 * fragment is the view for MySearchAddPresenter. The search button parses the input into a long
 * and hands it to the presenter. The presenter later calls back through the AddFriendListView
 * methods (showGroupList, refreshList, showProgress and the others) to fill the adapter and close
 * the loading dialogs. The "id" argument chooses friend or group mode, and an optional "yy"
 * argument pre-fills the box. The lazily created linkManager dialog is shared by the search
 * button, the row add buttons, hideDialogTask and the connectivity handler.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.FriendItem;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.IImGroupCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.SysMessageInfo;
import com.yy.mobile.plugin.im.ui.BaseFragment;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.dialog.IDialogLinkManagerCore;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.ui.widget.ToastUtil;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.valid.ValidUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;

public class MySearchAddFragment extends BaseFragment implements AddFriendListView {
    private View rootView;
    private EasyClearEditText searchInput;
    private TextView searchCancelText;
    private LinearLayout historyArea;
    private View searchFragmentView;
    private ListView patternListView;
    private SearchResultAdapter resultAdapter;
    /**
     * Set to true in onResume and false in onPause; isListEmpty returns this value.
     */
    private boolean resumed = false; //表示是否显示了该fragment
    private boolean unusedFlag = false;
    /**
     * Created on first need from IDialogLinkManagerCore, by either the search button or a row's
     * add button, and then reused. Every dismiss path checks it for null because neither button
     * may have been pressed yet.
     */
    private DialogLinkManager linkManager;
    /**
     * Built in onCreate, so onSaveInstanceState, onCreateView, onDestroy and the click handlers
     * all assume it is non-null.
     */
    private MySearchAddPresenter presenter;

    /**
     * The arguments must hold an "id" string, because onResume and onCreateView call equals on it
     * without a null check. The "yy" entry is optional, but when present it must parse as a long.
     */
    public static MySearchAddFragment newInstance(Bundle bundle) {
        MySearchAddFragment fragment = new MySearchAddFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "-->onCreate");
        }

        // Created here, before onCreateView runs, because onCreateView calls
        // presenter.restoreState.
        presenter = new MySearchAddPresenter(this, getArguments());

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The presenter writes its own search state into the bundle, and onCreateView passes the
        // same bundle back through restoreState.
        presenter.saveState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Re-applies the hint on every resume, using friend or group wording from the "id"
        // argument. Any other value leaves the current hint untouched.
        if (getArguments().getString("id").equals("添加好友")) {
            searchInput.setHint(R.string.im_str_search_yy);
        } else if (getArguments().getString("id").equals("添加群组")) {
            searchInput.setHint(R.string.im_str_search_group_yy);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "-->onDestory");
        }

        // Unregisters the presenter's listeners so its callbacks stop reaching this fragment once
        // it is destroyed.
        presenter.unregisterListeners();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated through the activity's inflater without attaching it to the
        // container; the framework adds it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.im_fragment_search_im, container, false);
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(this, "MySearchAddFragment onCreateView");
        }

        searchCancelText = (TextView) view.findViewById(R.id.search_cancel_tip);
        searchCancelText.setText(getResources().getString(R.string.im_str_search));
        searchCancelText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "zs --- mTouchBack");
                }
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "zs --- uid =" + LoginUtil.getUid());
                }
                // A trimmed input that is empty only shows a toast; no dialog opens and no request
                // is sent.
                String name = searchInput.getText().toString().trim();

                if (CollectionUtils.isEmpty(name)) {
                    ToastUtil.showToast(getActivity(), getActivity().getString(R.string.im_str_search_null), false);
                } else {
                    if (linkManager == null) {
                        IDialogLinkManagerCore coreClient = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
                        linkManager = coreClient.createLinkManager();
                    }
                    // Two loading indicators are opened: this page's linkManager and the
                    // activity's own loading dialog. showProgress later closes both.
                    linkManager.show("加载中...");
                    ((BaseActivity) getActivity()).showLoadingDialog();
                    // Friend mode is chosen only when "id" equals the add-friend string resource;
                    // every other value takes the group branch.
                    if (getArguments().getString("id").equals(getActivity().getString(R.string.im_str_add_friend))) {
                        try {
                            // If parsing fails, the page dialog is closed, a toast is shown and
                            // the handler returns before any request is sent. On success the
                            // presenter stores the id and searchFriend starts the lookup.
                            presenter.setTargetUid(Long.parseLong(name));
                        } catch (Exception e) {
                            if (!Logger.isLogLevelAboveDebug()) {
                                Logger.debug(this, "ly--exception");
                            }
                            if (linkManager != null) {
                                linkManager.dismiss();
                                ToastUtil.showToast(getActivity(), "搜索不到好友", false);
                            }
                            return;
                        }
                        presenter.searchFriend();
                    } else {
                        try {
                            // Group mode uses the same parse step: the number is stored through
                            // setTargetUid and then requestJoinGroup is called. Here the failure
                            // toast is shown even when linkManager is null.
                            presenter.setTargetUid(Long.parseLong(name));
                        } catch (Exception e) {
                            if (linkManager != null) {
                                linkManager.dismiss();
                            }
                            ToastUtil.showToast(getActivity(), "查找的群不存在", false);
                            return;
                        }
                        presenter.requestJoinGroup();
                    }
                }
            }

        });
        historyArea = (LinearLayout) view.findViewById(R.id.history_area);
        patternListView = (ListView) view.findViewById(R.id.listview_pattern);

        resultAdapter = new SearchResultAdapter(getActivity());
        patternListView.setAdapter(resultAdapter);
        // Starts the list empty and notifies the ListView.
        resultAdapter.clearData();

        patternListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        //搜索框
        searchInput = ((EasyClearEditText) view.findViewById(R.id.search_input));
        // A numeric keyboard plus a 10-character length filter means a full-length entry such as
        // 9999999999 still fits in a long, so Long.parseLong does not overflow on it.
        searchInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        searchInput.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener());
        searchInput.setHint(R.string.im_str_search_yy);
        searchInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        // When a "yy" argument is given, the hint is cleared and the box is pre-filled. Passing
        // the value through Long.parseLong drops leading zeros, so "00123" shows as "123", and a
        // non-numeric value throws here.
        if (!ValidUtils.isEmptyString((getArguments().getString("yy")))) {
            searchInput.setHint("");
            searchInput.setText("" + Long.parseLong(getArguments().getString("yy")));
        } else {
            if (getArguments().getString("id").equals("添加好友")) {
                searchInput.setHint(R.string.im_str_search_yy);
            } else if (getArguments().getString("id").equals("添加群组")) {
                searchInput.setHint(R.string.im_str_search_group_yy);
            }
        }

        searchFragmentView = view.findViewById(R.id.search_fragment);
        // savedInstanceState is null on first creation, so restoreState receives null in that
        // case.
        presenter.restoreState(savedInstanceState);
        searchInput.addTextChangedListener(new TextWatcher() {
            private int lastEditSize = 0;
            int unusedCount = 0;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Stores count + after for each change; for example, replacing 2 characters with 3
                // stores 5. The other two callbacks do nothing.
                lastEditSize = count + after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // The search area is made visible and the keyboard requested before the view is returned.
        showSearchView();
        return view;
    }

    /**
     * Makes the search area visible and then focuses the input with the soft keyboard.
     */
    public void showSearchView() {
        searchFragmentView.setVisibility(View.VISIBLE);
        focusSearchInput();
    }

    // Dismisses the progress dialog if it is still showing
    final Runnable hideDialogTask = new Runnable() {

        @Override
        public void run() {
            // Posted with a 5000 ms delay by a row's add button and removed by hideEmptyView. The
            // getActivity check skips the dismiss once the fragment is detached.
            if (getActivity() != null) {
                if (linkManager != null && linkManager.isShowing()) {
                    linkManager.dismiss();
                }
            }
        }
    };

    private void focusSearchInput() {
        if (searchInput != null) {
            searchInput.requestFocus();
            // The null check covers calls made before onCreateView has found the input.
            // KeyboardUtil receives 500 as its delay argument.
            KeyboardUtil.showKeyboard(getActivity(), searchInput, 500);
        }
    }

    /**
     * Annotated to receive IConnectivityClient events. Only a change to NetworkUnavailable is
     * acted on, with a toast and closing of this page's dialog; other transitions are ignored.
     */
    @CoreEvent(IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState prevState, IConnectivityCore.ConnectivityState currState) {
        if (currState == IConnectivityCore.ConnectivityState.NetworkUnavailable) {
            Toast.makeText(getContext(), R.string.im_str_network_not_capable, Toast.LENGTH_SHORT).show();
            if (linkManager != null && linkManager.isShowing()) {
                linkManager.dismiss();
            }
        }
    }


    /**
     * Counterpart of showSearchView; it hides the area but does not touch the keyboard.
     */
    public void hideSearchView() {
        searchFragmentView.setVisibility(View.GONE);
    }

    /**
     * Despite its name, this only closes the loading dialogs (this page's and the activity's).
     */
    @Override
    public void showProgress() {
        // Both dismisses are guarded: linkManager may not exist yet, and getActivity is null once
        // the fragment is detached.
        if (linkManager != null) {
            linkManager.dismiss();
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).getDialogLinkManager().dismissDialog();
        }
    }

    @Override
    public void showError(int error) {
        // The int is used directly as a View visibility constant, so callers must pass
        // View.VISIBLE, INVISIBLE or GONE.
        patternListView.setVisibility(error);
    }

    @Override
    public void showGroupList(ArrayList<FriendItem> result) {
        // The adapter ignores a null list, which leaves the previous rows on screen.
        if (resultAdapter != null) {
            resultAdapter.setData(result);
        }
    }

    @Override
    public void showEmptyView() {
        // Only redraws the list from the current items; the data is not changed.
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void hideEmptyView() {
        // Cancels a pending hideDialogTask, so the 5-second timeout started by an add click no
        // longer closes the dialog.
        getHandler().removeCallbacks(hideDialogTask);
    }

    @Override
    public boolean isListEmpty() {
        // Returns whether the fragment is currently between onResume and onPause.
        return resumed;
    }

    @Override
    public void refreshList() {
        // Empties the adapter and redraws the list.
        resultAdapter.clearData();
    }

    /**
     * Adapter for search result view.
     */
    public class SearchResultAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater = null;
        /**
         * Rows may be ImFriendInfo or ImGroupInfo, and getView branches on the type of each row.
         */
        private ArrayList<FriendItem> items;

        public SearchResultAdapter(Context ctx) {
            context = ctx;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            items = new ArrayList<FriendItem>();
        }

        /**
         * Copies the entries into items instead of keeping the caller's list, so later changes to
         * originData do not appear until setData runs again.
         */
        public void setData(ArrayList<FriendItem> originData) {
            if (originData == null) {
                return;
            }
            if (items != null) {
                items.clear();
                items.addAll(originData);
            } else {
                items = new ArrayList<FriendItem>();
                items.addAll(originData);
            }
            // Notifies through the fragment's resultAdapter field, which refers to this same
            // adapter after onCreateView.
            resultAdapter.notifyDataSetChanged();
        }

        public void clearData() {
            if (items != null) {
                items.clear();
                resultAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // The new empty FriendItem is returned only when items is null; an index out of range
            // still throws from get.
            return items != null ? items.get(position) : new FriendItem();
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, so ids are not stable across setData calls.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // View-holder reuse: child views are looked up once per newly inflated row and
            // recovered from the tag when the row is recycled.
            if (convertView == null) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.debug(this, "zs ---getView position = " + position);
                }

                holder = new ViewHolder();

                convertView = inflater.inflate(R.layout.im_searchfriendgroup_item, null);
                convertView.setTag(holder);
                holder.avatarView = (CircleImageView) convertView.findViewById(R.id.img_bg);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                holder.addButton = (Button) convertView.findViewById(R.id.search_acceptBtn);
                holder.addedText = (TextView) convertView.findViewById(R.id.search_acceptTxt);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.top_layout);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // ImFriendInfo rows take the friend branch, and any other row is cast to ImGroupInfo.
            // The list must therefore hold only these two kinds.
            if (items.get(position) instanceof ImFriendInfo) {
                if (items.get(position) != null) {
                    holder.nameText.setTextColor(Color.parseColor("#242424"));
                    ImageLoader.displayImage(((ImFriendInfo) items.get(position)).headPhotoUrl, holder.avatarView, ImageOptions.getDefaultOptions(), 604111168, 604111168);
                    holder.nameText.setText(((ImFriendInfo) items.get(position)).nickName);
                    // The add button shows only for non-friends, and the "added" label only for
                    // existing friends.
                    if (ICoreManagerBase.getCore(IImFriendCore.class).isFriend(((ImFriendInfo) items.get(position)).id)) {
                        holder.addButton.setVisibility(View.GONE);
                        holder.addedText.setVisibility(View.VISIBLE);
                    } else {
                        holder.addButton.setVisibility(View.VISIBLE);
                        holder.addedText.setVisibility(View.GONE);
                    }
                    // Runs after the friend check so it overrides it: the signed-in user's own
                    // entry shows neither the button nor the label.
                    if (((ImFriendInfo) items.get(position)).id == LoginUtil.getUid()) {
                        holder.addButton.setVisibility(View.GONE);
                        holder.addedText.setVisibility(View.GONE);
                    }
                    // Listeners are attached again on every bind, because a recycled row still
                    // carries the listeners captured for its previous position.
                    holder.addButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!Logger.isLogLevelAboveDebug()) {
                                Logger.debug(this, "zs -- add friend");
                            }
                            ((BaseActivity) getActivity()).showLoadingDialog();
                            // Only when checkNetToast passes, hideDialogTask is posted as a
                            // 5-second timeout before the request is sent. The dialog therefore
                            // closes even if no reply arrives.
                            if (checkNetToast()) {
                                getHandler().postDelayed(hideDialogTask, 5000);
                                if (linkManager == null) {
                                    IDialogLinkManagerCore coreClient = ICoreManagerBase.getCore(IDialogLinkManagerCore.class);
                                    linkManager = coreClient.createLinkManager();
                                }
                                linkManager.show("处理中...");
                                // Sends the add-friend strategy request for this row's id. If the
                                // list has been emptied, the dialog is closed instead.
                                if (items != null && items.size() > 0) {
                                    ICoreManagerBase.getCore(IImFriendCore.class).requestAddFriendStrategy(((ImFriendInfo) items.get(position)).id);
                                } else {
                                    if (linkManager != null && linkManager.isShowing()) {
                                        linkManager.dismiss();
                                    }
                                }
                            }
                        }
                    });
                    holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // Opens the profile only for a non-null row with a positive id.
                            if (items != null && items.get(position) != null && ((ImFriendInfo) items.get(position)).id > 0) {
                                ImNavigationUtils.toProfile(getActivity(), ((ImFriendInfo) items.get(position)).id);
                            }
                        }
                    });
                }
            } else {
                // show groupInfo
                if (items.get(position) != null) {
                    holder.nameText.setTextColor(Color.parseColor("#242424"));

                    // The group avatar comes from the logo URL and index through
                    // FaceHelperFactory.
                    FaceHelperFactory.setFace(((ImGroupInfo) items.get(position)).logoUrl, ((ImGroupInfo) items.get(position)).logoIndex, FaceHelperFactory.FaceType.GroupFace, holder.avatarView, ImageOptions.getDefaultOptions(), 604112012);

                    // Folder entries show the folder name; plain groups show the group name.
                    if (((ImGroupInfo) items.get(position)).isFolder()) {
                        holder.nameText.setText(((ImGroupInfo) items.get(position)).folderName);
                    } else {
                        holder.nameText.setText(((ImGroupInfo) items.get(position)).groupName);
                    }

                    // The add button shows only when the group core does not already know this
                    // groupId and folderId pair.
                    if (ICoreManagerBase.getCore(IImGroupCore.class).isGroupExist(((ImGroupInfo) items.get(position)).groupId, ((ImGroupInfo) items.get(position)).folderId)) {
                        holder.addButton.setVisibility(View.GONE);
                        holder.addedText.setVisibility(View.VISIBLE);
                    } else {
                        holder.addButton.setVisibility(View.VISIBLE);
                        holder.addedText.setVisibility(View.GONE);
                    }
                    holder.addButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (!Logger.isLogLevelAboveDebug()) {
                                Logger.debug(this, "zs - add group");
                            }

                            ((BaseActivity) getActivity()).showLoadingDialog();
                            //添加群组触发群加入
                            //创建验证框
                            Bundle arg = new Bundle();
                            ImGroupInfo mGroupInfo = null;
                            if (items != null) {
                                // The group is read from the first row of the list, and its
                                // groupId is cast to int for the bundle and the core calls.
                                if (items.get(0) instanceof ImGroupInfo) {
                                    mGroupInfo = (ImGroupInfo) items.get(0);
                                    arg.putInt("gid", (int) ((ImGroupInfo) items.get(0)).groupId);
                                }
                            } else {
                                Logger.warn(this, "zs -- groupinfo is null");
                            }
                            if (mGroupInfo != null) {
                                //群验证模式
                                IImGroupCore groupKit = ICoreManagerBase.getCore(IImGroupCore.class);
                                // The auth mode picks the action. NoAuth and BySession both call
                                // searchGroup with an empty string, NeedAuth opens the validation
                                // screen with the gid bundle, and NoAdding and Unknown only show a
                                // toast.
                                switch (mGroupInfo.authMode) {
                                    case NoAuth:
                                        //申请加入群 无需验证
                                        groupKit.searchGroup((int) mGroupInfo.groupId, "");
                                        break;
                                    case BySession:
                                        //通过会话申请群
                                        groupKit.searchGroup((int) mGroupInfo.groupId, "");
                                        break;
                                    case NeedAuth:
                                        //需要输入验证信息,进入验证问题填写界面
                                        ImNavigationUtils.toFriendValidate(getActivity(), 4, 1, arg);
                                        break;
                                    case NoAdding:
                                        //群被封
                                        ToastUtil.showToast(getActivity(), getString(R.string.im_str_search_rejected_join_no), false);
                                        break;
                                    case Unknown:
                                        ToastUtil.showToast(getActivity(), "未知原因错误", false);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });
                    // A row tap opens the group detail page for a known group, passing PASSED
                    // status and zeros for the other fields. Otherwise the whole result list goes
                    // to the list-based detail screen.
                    holder.rowLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            //转到群资料
                            if (ICoreManagerBase.getCore(IImGroupCore.class).isGroupExist(((ImGroupInfo) items.get(position)).groupId, ((ImGroupInfo) items.get(position)).folderId)) {
                                ImNavigationUtils.toGroupDetailInfo(getActivity(), ((ImGroupInfo) items.get(position)).groupId, ((ImGroupInfo) items.get(position)).folderId, 0L, 0L, 0, 0, SysMessageInfo.SysMsgStatus.PASSED, 0);
                            } else {
                                ImNavigationUtils.toGroupDetailFromList(getActivity(), items);
                            }
                        }
                    });
                }
            }

            return convertView;
        }

        /**
         * Holds one row's child views so recycled rows skip the findViewById calls.
         */
        class ViewHolder {
            CircleImageView avatarView;
            TextView nameText;
            Button addButton;
            TextView addedText;
            RelativeLayout rowLayout;
        }

    }
}
