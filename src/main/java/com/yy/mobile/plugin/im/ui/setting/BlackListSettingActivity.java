/*
 * Shows the user's black list as a pull-to-refresh list of uids, loading it in pages and filling
 * in names and avatars as user info arrives. requestBlackList asks the black-list core for a page
 * starting at an offset; the page callback appends the uids to an ordered set and asks the friend
 * core for their base info, which the ImUserListEvent handler stores in a uid-keyed map. The
 * adapter takes rows from the set's order and looks each one up in the map, so a row can be drawn
 * before its info exists. Batch removal results, single removals and moves into the black list
 * update both collections, and an edit mode toggled from the title bar turns row taps into
 * removals.
 */
package com.yy.mobile.plugin.im.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.EventCenter;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.EndlessScrollListener;
import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.plugin.im.core.event.ImUserListEvent;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.widget.EndlessListScrollListener;
import com.yy.mobile.ui.widget.SimpleRightTextTitleBar;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.blackList.IImBlackListClient;
import com.garvato.core.blackList.IImBlackListCore;
import com.garvato.core.im.TaskIDUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BlackListSettingActivity extends BaseActivity {

    private static final String TAG = "BlackListSetting";

    private PullToRefreshListView listView;
    private SimpleRightTextTitleBar titleBar;

    private BlackListAdapter adapter = new BlackListAdapter();
    /**
     * Base info keyed by uid, filled only for uids already in blackListUids; a uid can be listed
     * before its info arrives, and its row then draws a default avatar.
     */
    private Map<Long, ImUserInfo> blackListItems = new HashMap<>();
    /**
     * Row order of the list: the set's insertion order fixes each row's position, and its size is
     * the offset for the next page request.
     */
    private Set<Long> blackListUids = new LinkedHashSet<>();
    private EndlessListScrollListener scrollListener;
    private Map<Long, String> extraInfo;
    /**
     * Uid captured by a long press and read later by the popup's remove button.
     */
    private long selectedUid;
    /**
     * Set once a page comes back null or with fewer than 20 uids; it blocks further endless-scroll
     * loads until a pull-to-refresh resets it.
     */
    private boolean noMoreData = false;
    /**
     * When true, rows show a delete icon and a tap removes that user instead of opening the user's
     * page.
     */
    private boolean editMode = false;

    /**
     * Subscriptions made by this screen, all disposed in onDestroy.
     */
    private final List<Disposable> disposables = new ArrayList<>();
    /**
     * Views and listeners are set up before the first request, since the page callback and the
     * timeout both use listView and scrollListener.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_activity_black_list_setting);
        initTitleBar();
        initListView();
        requestBlackList(0);
        showLoading();
        subscribeFriendInfo();
    }

    private void subscribeFriendInfo() {
        // Observed on the main thread, so this handler changes the info map on the thread where
        // the adapter reads it; users in the event that are not in blackListUids are ignored.
        Disposable disposable = EventCenter.getDefault().register(ImUserListEvent.class).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ImUserListEvent>() {
            @Override
            public void accept(@NonNull ImUserListEvent imUserListEvent) {
                for (int i = imUserListEvent.getUsers().size() - 1; i >= 0; --i) {
                    long uid = imUserListEvent.getUsers().get(i).getUserId();
                    if (blackListUids.contains(uid)) {
                        blackListItems.put(uid, imUserListEvent.getUsers().get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }

        }, Functions.ERROR_CONSUMER);
        // Kept so onDestroy can dispose it and the handler stops touching this activity once it is
        // gone.
        disposables.add(disposable);
    }

    /**
     * In edit mode, back only leaves edit mode and restores the title text; a second back closes
     * the screen.
     */
    @Override
    public void onBackPressed() {
        if (editMode) {
            editMode = !editMode;
            titleBar.setRightText("解除");
            adapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The pending timeout is removed so it cannot touch the list after destruction, and every
     * subscription is disposed.
     */
    @Override
    protected void onDestroy() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(timeoutRunnable);
        }
        for (Disposable disposable : disposables) {
            disposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Handles one page of black-listed uids. The end of data is judged from the page size alone: a
     * null list or one shorter than 20 sets noMoreData, whatever the result code. For example 45
     * entries arrive as pages of 20, 20 and 5, and the third page stops further loads.
     */
    @CoreEvent(coreClientClass = IImBlackListClient.class)
    public void onIsInBlackListBatchRes(int rcode, int taskId, List<Long> uids) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onImGetBlackListBatchRes rcode=" + rcode + "taskID=" + taskId);

        }

        if (uids == null || uids.size() < 20)
            noMoreData = true;
        // A reply has arrived, so the timeout is cancelled and the loading indicators are ended
        // here.
        if (getHandler() != null) {
            getHandler().removeCallbacks(timeoutRunnable);
        }
        scrollListener.onLoadComplete();
        listView.onRefreshComplete();
        // Only a successful non-empty page is appended; infos for its uids are then requested from
        // the friend core, and the ImUserListEvent handler stores any that arrive.
        if (rcode == 200 && uids != null && uids.size() > 0) {
            blackListUids.addAll(uids);
            CoreFactory.getCore(IImFriendCore.class).requestBaseUserInfoList(uids, getExtraInfo());
        }
    }

    /**
     * Result of a batch removal; on 200 each removed uid leaves both the order set and the info
     * map, so its row disappears on the redraw.
     */
    @CoreEvent(coreClientClass = IImBlackListClient.class)
    public void onImDelBlackListBatchRes(List<Long> uids, int taskId, int rcode) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onImDelBlackListBatchRes taskId=" + taskId);

        }

        if (rcode == 200) {
            if (blackListItems != null && uids != null) {
                for (int i = 0; i < uids.size(); ++i) {
                    blackListUids.remove(uids.get(i));
                    blackListItems.remove(uids.get(i));
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Single-uid removal notice; a uid that is not listed leaves both collections unchanged.
     */
    @CoreEvent(coreClientClass = IImBlackListClient.class)
    public void onDelFromBackListNotify(long uid, int resultCode) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "onDelFromBackListNotify taskId=" + uid);
        }
        if (resultCode == 200) {
            blackListItems.remove(uid);
            blackListUids.remove(uid);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A user moved into the black list is put at the top by rebuilding the set with that uid
     * first. For example, with rows 7, 8, 9 and uid 8 moved in, the order becomes 8, 7, 9, because
     * the later copy of 8 is dropped when the old set is re-added. Info is then requested for that
     * single uid.
     */
    @CoreEvent(coreClientClass = IImBlackListClient.class)
    public void onMoveBuddyToBackListNotify(long uid, int resultCode) {
        if (resultCode == 200) {
            List<Long> list = new ArrayList<>(); //从好友列表移动至黑名单, 需要批量获取用户信息
            list.add(uid);
            LinkedHashSet<Long> oldUids = new LinkedHashSet<>(blackListUids);
            blackListUids.clear();
            blackListUids.add(uid);
            blackListUids.addAll(oldUids);
            CoreFactory.getCore(IImFriendCore.class).requestBaseUserInfoList(list, getExtraInfo());
        }
    }

    /**
     * Built on first use and reused for every info request; it holds one entry whose value is TAG.
     */
    private Map<Long, String> getExtraInfo() {
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
            extraInfo.put(4547670L, TAG);
        }
        return extraInfo;
    }

    /**
     * Rows come from blackListUids in set order, with info looked up in blackListItems.
     */
    public class BlackListAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getBlackListItem(position);
        }

        /**
         * Besides counting, this switches the status layout each time the list asks for the count:
         * no rows shows the no-data state and any rows hide it.
         */
        @Override
        public int getCount() {
            int count = blackListUids.size();
            if (count == 0){
                showNoData();
            }else {
                hideStatus();
            }
            return count;
        }

        public ImUserInfo getBlackListItem(int pos) {
            // Returns null for a position outside the rows, or when the uid at that row has no info
            // yet.
            return pos > -1 && pos < blackListUids.size() ? blackListItems.get(getItemId(pos)) : null;
        }

        /**
         * Maps a row to its uid by copying the set to an array on each call, so position must lie
         * between 0 and size minus one.
         */
        @Override
        public long getItemId(int position) {
            return (long) blackListUids.toArray()[position];
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BlackListViewHolder viewHolder;
            // A new row view is inflated when there is no recycled view or the recycled one
            // carries no holder.
            if (convertView == null || convertView.getTag() == null) {
                // Any failure while inflating is logged and the passed-in view is returned
                // unchanged, so that row gets no holder.
                try {
                    convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_black_list,
                            parent, false);
                } catch (InflateException e) {
                    Logger.error(TAG, "getView", e);
                    return convertView;
                } catch (OutOfMemoryError e) {
                    Logger.error(TAG, "getView", e);
                    return convertView;
                } catch (Exception e) {
                    Logger.error(TAG, "getView", e);
                    return convertView;
                }

                viewHolder = new BlackListViewHolder();
                viewHolder.avatar = (CircleImageView) convertView.findViewById(R.id.img_bg);
                viewHolder.onlineTopBg = (ImageView) convertView.findViewById(R.id.online_top_bg);
                viewHolder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                viewHolder.deleteIcon = (ImageView) convertView.findViewById(R.id.delete_pic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BlackListViewHolder) convertView.getTag();
            }
            // Rows whose info has not arrived get a default face from an empty title; non-empty
            // remarks take precedence over the nickname for the row's name.
            ImUserInfo imUserInfo = getBlackListItem(position);
            if (imUserInfo != null) {
                FaceHelperFactory.loadFace(imUserInfo.getPortrait().getTitle(), imUserInfo.getPortrait().getType(), FaceHelperFactory.FaceType.FriendFace, viewHolder.avatar, ImageOptions.defaultOptions(), 604111168);
                if (!CollectionUtils.isEmpty(imUserInfo.getRemarks()))
                    viewHolder.nameText.setText(imUserInfo.getRemarks());
                else if (imUserInfo.getNickName() != null) {
                    viewHolder.nameText.setText(imUserInfo.getNickName());
                }
            } else {
                FaceHelperFactory.loadFace("", 0, FaceHelperFactory.FaceType.FriendFace, viewHolder.avatar, ImageOptions.defaultOptions(), 604111168);
            }

            // The delete icon follows editMode on every bind, so switching the mode only needs a
            // data-set change notice.
            if (editMode) {
                viewHolder.deleteIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.deleteIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Holds a row's sub-views in the row's tag so recycled rows skip the view lookups.
     */
    static class BlackListViewHolder {
        CircleImageView avatar;
        ImageView onlineTopBg;
        TextView nameText;
        ImageView deleteIcon;
    }

    private void initTitleBar() {
        titleBar = (SimpleRightTextTitleBar) findViewById(R.id.title_bar);
        titleBar.setTitlte(getString(R.string.im_str_black_list_manager));
        titleBar.setLeftImageBtn(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right text button flips edit mode, swaps its label between the two states and
        // redraws rows so the delete icons appear or hide.
        titleBar.setRightTextBtn("解除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = !editMode;
                if (editMode) {
                    titleBar.setRightText("完成");
                } else {
                    titleBar.setRightText("解除");
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initListView() {
        listView = (PullToRefreshListView) findViewById(R.id.black_list);
        listView.setAdapter(adapter);
        listView.getRefreshableView().setSelector(604112181);
        // In edit mode a tap removes that user under a fresh task id; otherwise it opens the
        // user's page. Rows without info do nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions run one ahead of adapter rows, so one is subtracted and position
                // 0 stays at row 0; for example position 3 reads row 2.
                int adapterPosition = position > 0 ? position - 1 : 0;
                ImUserInfo imUserInfo = adapter.getBlackListItem(adapterPosition);
                if (editMode) {
                    if (imUserInfo != null) {
                        List<Long> selectedList = new ArrayList<>();
                        selectedList.add(imUserInfo.getUserId());
                        CoreFactory.getCore(IImBlackListCore.class)
                                .removeFromBlackList(selectedList, (int) TaskIDUtil.getInstance().nextTaskId());
                    }
                } else {
                    if (imUserInfo != null) {
                        ImNavigationUtils.toNewPersonPage(view.getContext(), imUserInfo.getUserId());
                    }
                }

            }
        });
        // Records the row's uid and opens the options popup; it returns true to consume the long
        // press, also when the row has no info yet.
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int adapterPosition = position > 0 ? position - 1 : 0;
                ImUserInfo imUserInfo = adapter.getBlackListItem(adapterPosition);
                // user info may not be loaded yet
                if (imUserInfo == null) {
                    return true;
                }

                selectedUid = imUserInfo.getUserId();
                showMoreOptions(view.getContext());
                return true;
            }
        });
        // Endless loading with a threshold of 2 starts only while the network is up and more data
        // is expected.
        scrollListener = new EndlessListScrollListener((StatusLayout) findViewById(R.id.status_layout));
        scrollListener.setLoadThreshold(2);
        scrollListener.setListener(new EndlessListScrollListener.EndlessListener() {
            @Override
            public boolean shouldLoadData() {
                return isNetworkAvailable() && !noMoreData;
            }

            @Override
            public void onLoadData() {
                if (isNetworkAvailable()) {
                    if (!noMoreData) {
                        // The next offset is the number of uids already listed.
                        requestBlackList(blackListUids.size());
                    }
                } else {
                    // Offline, the loading indicators are ended at once, since no request is sent
                    // for this load.
                    scrollListener.onLoadComplete();
                    listView.onRefreshComplete();
                }
            }
        });

        // Pull-to-refresh clears the end flag and reloads from offset 0, which also empties both
        // collections.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                noMoreData = false;
                requestBlackList(0);
            }
        });
        listView.setOnScrollListener(new EndlessScrollListener(false, true, scrollListener));
    }

    /**
     * Ends the loading indicators if no page reply arrives within the delay set in
     * requestBlackList.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            scrollListener.onLoadComplete();
            listView.onRefreshComplete();
        }
    };

    /**
     * Each request re-arms one 10 second timeout: the old one is removed before the new one is
     * posted, so only the latest request can end the indicators by timeout.
     */
    private void requestBlackList(int startIndex) {
        if (getHandler() != null) {
            getHandler().removeCallbacks(timeoutRunnable);
            getHandler().postDelayed(timeoutRunnable, 10000L);
        }
        // A reload from 0 clears the loaded infos and uids, so the list is rebuilt page by page.
        if (startIndex == 0) {
            blackListItems.clear();
            blackListUids.clear();
            adapter.notifyDataSetChanged();
        }
        CoreFactory.getCore(IImBlackListCore.class).requestBlackListPage(-1, startIndex);
    }

    /**
     * 更多操作对话框
     */
    private void showMoreOptions(Context context) {
        // The popup's single button removes selectedUid, the uid saved by the last long press.
        ButtonItem buttonItem = null;
        buttonItem = new ButtonItem("解除", new ButtonItem.OnClickListener() {
            @Override
            public void onClick() {
                List<Long> selectedList = new ArrayList<>();
                selectedList.add(selectedUid);
                CoreFactory.getCore(IImBlackListCore.class)
                        .removeFromBlackList(selectedList, (int) TaskIDUtil.getInstance().nextTaskId());
            }
        });

        List<ButtonItem> buttons = new ArrayList<>();
        buttons.add(buttonItem);
        getDialogLinkManager().showPopupMenu("更多选项", buttons, "取消", true,
                true);
    }
}
