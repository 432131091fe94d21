/*
 * Shows who grabbed a given red packet, one page at a time, in a list under a header that
 * describes the packet. Each page is requested from the red-packet core, and the answer comes back
 * as a PaoSaoRedResultEvent on the event bus. The event handler adds rows, fills the header and
 * moves the paging state forward. Rows whose user has no cached friend info have their uids sent
 * in one tagged batch request, and the tagged reply fills in their avatars. onViewCreated
 * subscribes to the event before the first request goes out, and onDestroyView cancels that
 * subscription and the startup timer.
 */
package com.yy.mobile.plugin.im.ui.chatpaosao;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yy.mobile.EventCenter;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.IImFriendClient;
import com.yy.mobile.plugin.im.core.IImFriendCore;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.convert.FriendInfoConverter;
import com.yy.mobile.plugin.im.core.event.PaoSaoRedResultEvent;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCache;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedResultInfo;
import com.yy.mobile.plugin.im.core.paosao.PaoSaoRedPacketCore;
import com.yy.mobile.plugin.im.ui.BaseFragment;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RedPacketResultDetailsFragment extends BaseFragment {

    private static final String TAG = "RedPacketResultDetailsFragment";

    /**
     * Number of rows asked for per page, passed unchanged to queryRedPacketGrabDetails.
     */
    private static final int PAGE_SIZE = 20;
    private static final String KEY_RP_ID = "PARAMS_RP_ID";
    private static final String KEY_GRAB_VALUE = "PARAMS_GRAB_VALUE";

    private String rpId;
    /**
     * Amount shown in the header's money field as given to newInstance; the query result never
     * changes it.
     */
    private long grabValue;
    private ResultAdapter adapter;
    /**
     * Page to request next. It starts at 0 and is set by each successful result; on the last page
     * it stays at that page, so later requests fetch the last page again.
     */
    private int pageIndex;
    /**
     * Uid from the latest result; the row with this uid shows the best label.
     */
    private long topUid;
    /**
     * Stays false until a result that is not the last page arrives. It gates loading on scroll and
     * makes the "no more" toast show only once.
     */
    private boolean hasMore;
    /**
     * Uids with no cached friend info found while adding one page; sent in one batch and emptied
     * inside the same fillGrabList call.
     */
    private List<Long> pendingUids = new ArrayList<>();
    /**
     * Friend infos from batch replies keyed by uid, kept across replies so rows can be matched
     * against all of them.
     */
    private Map<Long, ImFriendInfo> friendInfoMap = new HashMap<>();

    private View moreButton;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private View headerView;
    private CircleImageView avatarView;
    private TextView nameView;
    private TextView descView;
    private TextView moneyView;
    private TextView resultTipView;
    private View walletView;




    /**
     * Holds the result-event subscription and the startup timer; clearing it stops both from
     * touching views after the view is destroyed.
     */
    private CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Puts the packet id and grab value in the fragment arguments, so they survive recreation;
     * onCreate reads them back.
     */
    public static RedPacketResultDetailsFragment newInstance(String rpId, long grab) {
        RedPacketResultDetailsFragment fragment = new RedPacketResultDetailsFragment();
        Bundle b = new Bundle();
        b.putString(KEY_RP_ID, rpId);
        b.putLong(KEY_GRAB_VALUE, grab);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, rpId stays null and grabValue stays 0.
        if (getArguments() != null) {
            rpId = getArguments().getString(KEY_RP_ID, "");
            grabValue = getArguments().getLong(KEY_GRAB_VALUE, 0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.im_fragment_red_packet_result_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The button requests the current pageIndex whether or not hasMore is true.
        moreButton = view.findViewById(R.id.more_btn);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestNextPage();
            }
        });

        initListView(view);

        // Results are handled on the main thread because the handler updates views and the
        // adapter.
        disposables.add(EventCenter.getDefault().register(PaoSaoRedResultEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PaoSaoRedResultEvent>() {
                    @Override
                    public void accept(@NonNull PaoSaoRedResultEvent redResultEvent) {
                        PaoSaoRedResultInfo info = redResultEvent.getResult();
                        Logger.info(TAG, "query resultInfo" + info);
                        // Only results with result 0 are used; any other result is logged and
                        // ignored, and the loading status stays.
                        if (info != null && info.result == 0) {
                            RedPacketResultDetailsFragment.this.hideStatus();
                            // topUid is set before fillGrabList, whose notifyDataSetChanged
                            // rebinds rows so the best label follows the new value.
                            topUid = info.rpTopUid;
                            // fillGrabList must run first because it creates the header views;
                            // bindHeader does nothing while headerView is null.
                            fillGrabList(info.grabUserInfoList);
                            bindHeader(info);
                            // Example with pageSum 3: curPageIndex 0 sets pageIndex 1 and hasMore
                            // true; curPageIndex 2 keeps pageIndex 2, turns hasMore off and shows
                            // the toast once. If the first result is already the last page,
                            // hasMore was never true, so no toast appears.
                            if (info.curPageIndex == info.pageSum - 1) {
                                pageIndex = info.curPageIndex;
                                if (hasMore) {
                                    hasMore = false;
                                    toast("没有更多了");
                                }
                            } else {
                                pageIndex = info.curPageIndex + 1;
                                hasMore = true;
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        Logger.error(TAG, "query redpacket details exception", throwable);
                    }
                }));

        // Cleared by hideStatus when the first successful result arrives.
        showLoading();

        // The first page is requested 500 ms later, after the subscription above is in place, so
        // its reply is observed.
        disposables.add(Observable.timer(500L, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@NonNull Long aLong) {
                        requestNextPage();
                    }
                }));
    }

    /**
     * Turns one page of grab rows into adapter items. On the first call after the view is created,
     * it also builds the header and attaches it to the list. The header is added before
     * setAdapter, and the adapter is set only here, so the list stays empty until the first
     * result.
     */
    private void fillGrabList(List<Map<String, String>> list) {
        if (headerView == null) {
            headerView = LayoutInflater.from(getActivity()).inflate(R.layout.im_layout_red_packet_details_header, null, false);
            headerView.setClickable(false);
            avatarView = (CircleImageView) headerView.findViewById(R.id.avator);
            nameView = (TextView) headerView.findViewById(R.id.name);
            descView = (TextView) headerView.findViewById(R.id.hongbao_desc);
            moneyView = (TextView) headerView.findViewById(R.id.menoy);
            resultTipView = (TextView) headerView.findViewById(R.id.hongbao_result_tip);
            walletView = headerView.findViewById(R.id.my_wallet);
            listView.addHeaderView(headerView);
            listView.setAdapter(adapter);
        }
        if (!CollectionUtils.isEmpty(list)) {
            for (Map<String, String> map : list) {
                if (map != null) {
                    String nick = map.get("nick");
                    String time = map.get("time");
                    // uid must be a decimal string, because Long.valueOf throws on null or
                    // non-numeric text.
                    String uid = map.get("uid"); //领取红包的UID
                    String amount = map.get("amount");
                    ResultItem resultItem = new ResultItem();
                    resultItem.uid = Long.valueOf(uid);
                    resultItem.amount = amount;
                    resultItem.nick = nick;
                    resultItem.time = time;

                    // A cached friend gives the avatar right away; otherwise the uid is queued,
                    // and the row waits for the batch reply.
                    if (ICoreManagerBase.getCore(IImFriendCore.class).getFriendInfo(resultItem.uid) == null) {
                        pendingUids.add(resultItem.uid);
                    } else {
                        resultItem.avatarUrl = FriendInfoConverter.convert(ICoreManagerBase.getCore(IImFriendCore.class).getFriendInfo(resultItem.uid)).headPhotoUrl;
                    }
                    // addItem skips an item whose uid is already listed, so fetching the last page
                    // again adds no duplicates.
                    adapter.addItem(resultItem);
                }
            }

            // One batch request per page; clearing afterwards lets the next page start with an
            // empty list.
            if (pendingUids.size() > 0) {
                ICoreManagerBase.getCore(IImFriendCore.class).requestBaseUserInfoList(pendingUids, getRequestTag());
                pendingUids.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Tags the batch request with a fixed key and TAG as its value; isOwnRequest checks the same
     * pair on the reply.
     */
    private Map<Long, String> getRequestTag() {
        return Collections.singletonMap(1193046L, TAG);
    }

    /**
     * Replies without this exact key and value pair, such as ones for other callers' requests, are
     * ignored.
     */
    private boolean isOwnRequest(Map<Long, String> userData) {
        return userData != null && userData.containsKey(1193046L)
                && userData.get(1193046L).equals(String.valueOf(TAG));
    }

    /**
     * Handles the batch reply: merges the returned infos into friendInfoMap, then gives an avatar
     * URL to every row that still lacks one, and rebinds. It rebinds even when infos is empty.
     */
    @CoreEvent(coreClientClass = IImFriendClient.class)
    public void onRequestImBaseUserInfo(List<ImFriendInfo> infos, Map<Long, String> userData, CoreError error) {
        if (error == null && isOwnRequest(userData)) {
            if (!CollectionUtils.isEmpty(infos)) {
                for (ImFriendInfo info : infos) {
                    if (info != null) {
                        friendInfoMap.put(info.id, info);
                    }
                }
            }
            for (int index = 0; index < adapter.getCount(); index++) {
                ResultItem item = adapter.getItemAt(index);
                if (item != null && CollectionUtils.isNullOrEmpty(item.avatarUrl)) {
                    ImFriendInfo friendInfo = friendInfoMap.get(item.uid);
                    if (friendInfo != null) {
                        item.avatarUrl = friendInfo.headPhotoUrl;
                    }
                }

            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh is turned off, so the widget only serves as the container for the inner
     * ListView.
     */
    private void initListView(View view){
        pullListView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        listView = pullListView.getRefreshableView();
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        pullListView.setScrollingWhileRefreshingEnabled(true);
        adapter = new ResultAdapter();
        //监听listview状态
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Checked only when the scroll state changes, not on every scroll frame.
                if (hasMore && isListAtBottom()) {
                    Logger.info(TAG, "onListBottom");
                    requestNextPage();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * True only when the last position (header included) is visible and its bottom edge exactly
     * meets the list's bottom. A last row that is only partly visible does not count.
     */
    private boolean isListAtBottom() {
        if (adapter.getCount() > 0) {
            if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                View last = listView.getChildAt(listView.getChildCount() - 1);
                return last != null && last.getBottom() == listView.getHeight();
            }
        }
        return false;
    }

    /**
     * Fills the header from the red-packet cache entry for the result's rpId. Nickname and
     * description are set only when non-empty; otherwise the layout's text stays. The claim tip
     * uses rpGrab and rpSum from the event, for example 3 of 10 claimed.
     */
    private void bindHeader(@android.support.annotation.NonNull PaoSaoRedResultInfo info) {
        if (headerView != null) {
            String mRpId = info.rpId;
            if (!CollectionUtils.isNullOrEmpty(mRpId)) {
                PaoSaoRedPacketCache cacheInfo = CoreFactory.getCore(PaoSaoRedPacketCore.class).getRedPacketCache(mRpId);
                if (cacheInfo != null) {
                    loadAvatar(avatarView, cacheInfo.avatorUrl);

                    if (!CollectionUtils.isNullOrEmpty(cacheInfo.nickname)) {
                        nameView.setText(cacheInfo.nickname);
                    }
                    if (!CollectionUtils.isNullOrEmpty(cacheInfo.desc)) {
                        descView.setText(cacheInfo.desc);
                    }
                }
            }
            moneyView.setText(String.valueOf(grabValue));
            resultTipView.setText(String.format("已经领取%d/%d个", info.rpGrab, info.rpSum));
            // Logged-in users open the wallet page, with the current time in milliseconds as a
            // query value; others are sent to login.
            walletView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLogined()) {
                        long currentTime = System.currentTimeMillis();
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), "https://web.wallet.example/group_product/myWallet/index.html?nowTime="+ currentTime, "我的钱包");
                    } else {
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLogin(getActivity(), true, false);
                    }
                }
            });

        }
    }

    /**
     * Local paths and remote URLs load through different ImageLoader calls, and both show the
     * default round head while loading or on failure.
     */
    private static void loadAvatar(CircleImageView view, String url) {
        if (ImageLoader.isLocalPath(url)) {
            ImageLoader.loadImage(view, url, R.drawable.icon_default_head_round);
        } else {
            ImageLoader.loadImageWithOptions(url, view, ImageOptions.defaultOptions(), R.drawable.icon_default_head_round, R.drawable.icon_default_head_round);
        }
    }

    /**
     * Fires the query without waiting; its result arrives only through the PaoSaoRedResultEvent
     * subscription.
     */
    private void requestNextPage() {
        CoreFactory.getCore(PaoSaoRedPacketCore.class).queryRedPacketGrabDetails(rpId, pageIndex, PAGE_SIZE);
    }

    /**
     * headerView is reset so that fillGrabList builds and attaches a new header to the next view's
     * list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        disposables.clear();
        headerView = null;
    }


    /**
     * Holds grab rows in the order they were added, and ignores rows whose uid is already present.
     */
    private class ResultAdapter extends BaseAdapter{

        private List<ResultItem> items = new ArrayList<>();

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        public ResultItem getItemAt(int index) {
            // Returns null for any index outside 0..size-1 instead of throwing.
            return (index >= 0 && index <= items.size() - 1) ? items.get(index) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // New row views get a ViewHolder stored in their tag; recycled views reuse that
            // holder, so findViewById runs once per row view.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.im_item_red_packet_result, parent,false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            ResultItem item = getItemAt(position);
            if (item != null) {
                bindItem(holder, item);
            }
            return convertView;
        }

        private void bindItem(ViewHolder holder, @android.support.annotation.NonNull ResultItem item) {
            RedPacketResultDetailsFragment.loadAvatar(holder.avatarView, item.avatarUrl);
            holder.timeView.setText(item.time);
            holder.nameView.setText(item.nick);
            holder.resultNumView.setText(item.amount + "红钻");
            // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or not
            // they are the best grab.
            holder.bestLabelView.setVisibility(item.uid == topUid ? View.VISIBLE : View.INVISIBLE);
        }

        public void addItem(ResultItem item) {
            if (item != null && !items.contains(item)) {
                items.add(item);
            }
        }

        private class ViewHolder {
            public View rootView;
            public CircleImageView avatarView;
            public TextView nameView;
            public TextView resultNumView;
            public TextView timeView;
            public View bestLabelView;


            public ViewHolder(@android.support.annotation.NonNull View itemView) {
                this.rootView = itemView;
                avatarView = (CircleImageView) itemView.findViewById(R.id.avator);
                nameView = (TextView) itemView.findViewById(R.id.name);
                resultNumView = (TextView) itemView.findViewById(R.id.result_num);
                timeView = (TextView) itemView.findViewById(R.id.hongbao_grab_time);
                bestLabelView = itemView.findViewById(R.id.best_lable);
            }
        }
    }

    /**
     * One user's grab: amount and time are shown as received, and avatarUrl may be filled in later
     * by the batch reply.
     */
    private class ResultItem {
        public long uid;
        public String nick;
        public String time;
        public String amount;
        public String avatarUrl;

        /**
         * Equality uses uid only, which makes items.contains in addItem treat two rows for the
         * same user as the same row.
         */
        @Override
        public boolean equals(Object obj) {
            return obj != null
                    && obj instanceof ResultItem
                    && ((ResultItem)obj).uid == this.uid;
        }
    }
}
