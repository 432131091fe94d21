/*
 * Feeds an expandable friend list: each group is a friend folder taken from FriendStore's
 * friend-list state, and each child is a member id resolved to an ImUserInfo. setData records the
 * share mode, copies the store's folders and subscribes once to store action events. Matching
 * cache actions trigger notifyDataSetChanged on the main thread, which re-reads the folders before
 * the views rebind. How rows look depends on isShareTickets and on the roomStatusMap given through
 * setRoomStatusMap. disposeSubscription ends the store subscription.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.model.Action;
import com.yy.mobile.model.EventWrapper;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.action.AddFriendToFolderAction;
import com.yy.mobile.plugin.im.core.action.CacheClearAllOp;
import com.yy.mobile.plugin.im.core.action.CacheClearFriendsOp;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFriendsOp;
import com.yy.mobile.plugin.im.core.action.CacheRemoveFolderOp;
import com.yy.mobile.plugin.im.core.action.CacheFriendListOp;
import com.yy.mobile.plugin.im.core.action.CacheSaveFriendMapOp;
import com.yy.mobile.plugin.im.core.action.CacheSaveFolderMapOp;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.FriendFolder;
import com.yy.mobile.plugin.im.core.friend.model.FriendListState;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.plugin.im.core.friend.model.ImUserInfo;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.foundation.DirectSeedingRoomStatusInfo;
import com.garvato.core.user.UserInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.List;
import java.util.Map;

final class FriendListAdapter extends BaseExpandableListAdapter {
    private static final String TAG = "FriendListAdapter";

    private LayoutInflater inflater = null;

    /**
     * Group positions are read with valueAt, so groups appear in the array's key order. It starts
     * empty, so every count is zero until setData or notifyDataSetChanged takes the array returned
     * by the store's state.
     */
    private SparseArray<FriendFolder> groups;
    /**
     * When true, child rows drop their online styling, detail text and channel icon, and group
     * headers show no counts.
     */
    private boolean isShareTickets = false;

    /**
     * Keyed by user id; null until setRoomStatusMap is called, and read only for online users
     * outside share mode.
     */
    private Map<Long, DirectSeedingRoomStatusInfo> roomStatusMap;
    /**
     * One drawable instance is given to every child row whose status type is 3 or 4; the
     * constructor sets it to loop.
     */
    private AnimationDrawable liveAnimation;

    /**
     * Created at most once, by the first setData call that finds this field null.
     */
    private Disposable subscription;

    /**
     * 需要去刷新吗？
     *
     * @return true, 需要刷新
     */

    private boolean firstLoad = true;

    /**
     * Uses its argument, not the field of the same name. Returns true before the first
     * notifyDataSetChanged, and otherwise only when the argument is false; after one refresh,
     * passing true returns false.
     */
    public boolean needsRefresh(boolean isShareTickets) {
        return firstLoad || !isShareTickets;
    }

    /**
     * The cast needs the drawable resource to be an AnimationDrawable, or it throws
     * ClassCastException. groups starts empty so the list can draw before any data arrives.
     */
    FriendListAdapter(@NonNull Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        liveAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.anim_im_playing);
        liveAnimation.setOneShot(false);
        groups = new SparseArray<>(0);
        firstLoad = true;
    }

    /**
     * If the state or its folders are null, the previous groups stay. This method does not call
     * notifyDataSetChanged itself.
     */
    public void setData(boolean isShareTickets) {
        Logger.info(TAG, "setData, isShareTickets: %b", isShareTickets);
        this.isShareTickets = isShareTickets;
        if (getFriendList() != null && getFriendList().getFolders() != null) {
            groups = getFriendList().getFolders();
        }

        if (subscription == null) {
            subscription = FriendStore.INSTANCE
                    .getActionEvents()
                    .filter(new Predicate<EventWrapper<ChannelMemberState>>() {
                        @Override
                        public boolean test(@NonNull EventWrapper<ChannelMemberState> eventWrapper) {
                            Action action = eventWrapper.action;
                            return action instanceof CacheRemoveFriendsOp
                                    || action instanceof CacheRemoveFolderOp
                                    || action instanceof AddFriendToFolderAction
                                    || action instanceof CacheClearAllOp
                                    || action instanceof CacheClearFriendsOp
                                    || action instanceof CacheSaveFriendMapOp
                                    || action instanceof CacheSaveFolderMapOp
                                    || action instanceof CacheFriendListOp;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<EventWrapper<ChannelMemberState>>() {
                              @Override
                              public void accept(@io.reactivex.annotations.NonNull EventWrapper<ChannelMemberState> channelMemberStateEventWrapper) {
                                  if (!Logger.isLogLevelAboveDebug()) {
                                      Logger.debug(TAG, "action: %s", channelMemberStateEventWrapper.action.getActionTypeName());
                                  }
                                  // Goes through the overridden notifyDataSetChanged, so groups is
                                  // re-read from the store before the list redraws.
                                  notifyDataSetChanged();
                              }
                          },
                            new Consumer<Throwable>() {
                              // In RxJava an error ends the stream, so after this logs, no later
                              // store action refreshes the adapter.
                              @Override
                              public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                                  Logger.error(TAG, "observeOn ImStore failed.", throwable);
                              }
                          });
        }
    }

    /**
     * Returns the map exactly as last set, which may be null.
     */
    public Map<Long, DirectSeedingRoomStatusInfo> getRoomStatusMap() {
        return roomStatusMap;
    }

    /**
     * Reads the live store state on each call and may return null, so every caller checks the
     * result before use.
     */
    private static FriendListState getFriendList() {
        return FriendStore.INSTANCE.getState().getRoleInfo();
    }

    @Override
    public int getGroupCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A position outside the folder array gives 0 instead of throwing. Otherwise the count is
        // the size of the folder's member id list.
        if (groupPosition >= 0 && groupPosition < groups.size()) {
            FriendFolder folder = groups.valueAt(groupPosition);
            return CollectionUtils.size(folder.getMembers());
        } else {
            return 0;
        }
    }

    /**
     * The field keeps the disposed object, so a later setData does not subscribe again.
     */
    public void disposeSubscription() {
        if (subscription != null) {
            subscription.dispose();
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // The folders are swapped in before super.notifyDataSetChanged, so the list's follow-up
        // calls to getGroupCount and getChildrenCount see the new data. Clearing firstLoad changes
        // what needsRefresh returns.
        if (getFriendList() != null && getFriendList().getFolders() != null) {
            groups = getFriendList().getFolders();
        }
        firstLoad = false;
        super.notifyDataSetChanged();
    }

    // Return a child view. You can load your custom layout here.
    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "getChildView, groupPosition: %d, childPosition: %d, isLastChild: %b",
                    groupPosition, childPosition, isLastChild);
        }
        final ChildViewHolder holderView;
        // A new row inflates the layout and stores its holder in the tag. A recycled row gets its
        // holder back from the tag, so every field set below must be reset on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.im_group_child_item, null);
            holderView = new ChildViewHolder();
            holderView.avatar = (CircleImageView) convertView.findViewById(R.id.img_bg);
            holderView.nameView = (TextView) convertView.findViewById(R.id.item_name);
            holderView.detailView = (TextView) convertView.findViewById(R.id.item_detail);
            holderView.onlineTopBg = (ImageView) convertView.findViewById(R.id.online_top_bg);
            convertView.setTag(holderView);
            holderView.channelType = (ImageView) convertView.findViewById(R.id.channel_type);
        } else {
            holderView = (ChildViewHolder) convertView.getTag();
        }

        // An empty folder returns the row without binding anything.
        if (getChildrenCount(groupPosition) == 0) {
            return convertView;
        }

        // May be null when indexes are out of range or the store has no info for the id; the
        // branches below handle that.
        final ImUserInfo user = getChildUser(groupPosition, childPosition);
        if (isShareTickets) {
            holderView.onlineTopBg.setVisibility(View.GONE);
            holderView.nameView.setTextColor(Color.parseColor("#000000"));
            holderView.detailView.setVisibility(View.GONE);
            holderView.channelType.setVisibility(View.GONE);
        } else if (user != null) {
            // Offline and Invisible are handled the same way: detail hidden, top background shown,
            // grey name, no channel icon.
            if (user.getOnlineState() == UserInfo.OnlineState.Offline
                    || user.getOnlineState() == UserInfo.OnlineState.Invisible) {
                holderView.detailView.setVisibility(View.GONE);

                holderView.onlineTopBg.setVisibility(View.VISIBLE);
                holderView.nameView.setTextColor(Color.parseColor("#b9b9b9"));

                holderView.channelType.setVisibility(View.GONE);
            } else {
                // The detail view is hidden first so that a recycled row keeps no old text unless
                // type 1 or 2 sets it again below.
                holderView.detailView.setVisibility(View.GONE);

                holderView.onlineTopBg.setVisibility(View.GONE);
                holderView.nameView.setTextColor(Color.parseColor("#000000"));

                if (roomStatusMap != null && roomStatusMap.get(user.getUserId()) != null) {
                    // Type 3 or 4 shows the shared looping drawable and starts it. Starting it
                    // again on each bind keeps it running.
                    if (roomStatusMap.get(user.getUserId()).mType == 3 || roomStatusMap.get(user.getUserId()).mType == 4) {
                        holderView.channelType.setVisibility(View.VISIBLE);
                        holderView.channelType.setImageDrawable(liveAnimation);
                        liveAnimation.start();
                    } else {
                        holderView.channelType.setVisibility(View.GONE);
                        // Type 1 shows a fixed prefix followed by mTitle. Types other than 1 to 4
                        // leave both the detail view and the icon hidden.
                        if (roomStatusMap.get(user.getUserId()).mType == 1) {
                            holderView.detailView.setVisibility(View.VISIBLE);
                            String channelDetail = "正在看：" + roomStatusMap.get(user.getUserId()).mTitle;
                            holderView.detailView.setText(channelDetail);
                        } else if (roomStatusMap.get(user.getUserId()).mType == 2) {
                            holderView.detailView.setVisibility(View.VISIBLE);
                            // For example, mTopCid 123 and mTitle "abc" give "[123]abc".
                            String roomDetail = "[" + roomStatusMap.get(user.getUserId()).mTopCid + "]" +
                                    roomStatusMap.get(user.getUserId()).mTitle;
                            holderView.detailView.setText(roomDetail);
                        }
                    }
                } else {
                    // A user with no entry in the map, or a null map, gets no channel icon.
                    holderView.channelType.setVisibility(View.GONE);
                }
            }
        }

        // Avatar and name are set only for a non-null user. With a null user, a recycled row keeps
        // the avatar and name it had before.
        if (user != null) {
            if (user.getPortrait() != null) {
                FaceHelperFactory.loadFace(user.getPortrait().getTitle(),
                        user.getPortrait().getType(),
                        FaceHelperFactory.FaceType.FriendFace,
                        holderView.avatar,
                        ImageOptions.defaultOptions(),
                        R.drawable.im_user_placehold);
            } else {
                // With no portrait, an empty title and type 0 are passed along with the
                // placeholder drawable.
                FaceHelperFactory.loadFace("",
                        0,
                        FaceHelperFactory.FaceType.FriendFace,
                        holderView.avatar,
                        ImageOptions.defaultOptions(),
                        R.drawable.im_user_placehold);
            }
            // A non-empty remark wins over the nickname. A user with no name is only logged, and
            // the nickname is still shown.
            if (TextUtils.isEmpty(user.getRemarks())) {
                // 此处debug用，正常现象
                if (!user.hasName()) {
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "show nickname or remark detail failed. %s", user);
                    }
                    if (!Logger.isLogLevelAboveDebug()) {
                        Logger.debug(TAG, "show nickname or remark detail failed in store. %s",
                                FriendStore.INSTANCE.getState().getMember(user.getUserId()));
                    }
                }
                holderView.nameView.setText(user.getNickName());
            } else {
                holderView.nameView.setText(user.getRemarks());
            }
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    // Return a group view. You can load your custom layout here.
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows reuse their holder through the view tag that inflateGroupView sets.
        final GroupViewHolder holderView;
        if (convertView == null) {
            holderView = new GroupViewHolder();
            convertView = inflateGroupView(holderView);
        } else {
            holderView = (GroupViewHolder) convertView.getTag();
        }

        holderView.groupName.setText(groups.valueAt(groupPosition).getName());
        // Text sizes are set on every bind, not only when the view is inflated.
        holderView.groupName.setTextSize(16);
        holderView.groupCount.setTextSize(12);
        if (!isShareTickets) {
            GroupOnlineCount groupOnlineCount = getGroupOnlineCount(groupPosition);
            // For example, 3 online members out of 10 give "(3/10)".
            holderView.groupCount.setText("(" + groupOnlineCount.getOnline() +
                    "/" + groupOnlineCount.getTotal() + ")");
            holderView.groupCount.setTextColor(Color.parseColor("#999999"));
        } else {
            holderView.groupCount.setText("");
            holderView.groupCount.setTextColor(Color.parseColor("#999999"));
        }

        // The icon background follows the expanded state each time, so recycled headers stay
        // correct.
        if (isExpanded) {
            holderView.groupIcon.setBackgroundResource(R.drawable.im_friend_group_expand);
        } else {
            holderView.groupIcon.setBackgroundResource(R.drawable.im_friend_group);
        }
        return convertView;
    }

    /**
     * Holds the result of getGroupOnlineCount and never changes. EMPTY is one shared zero instance
     * used for every invalid or empty case.
     */
    private static final class GroupOnlineCount {
        static final GroupOnlineCount EMPTY = new GroupOnlineCount();

        private final int total;
        private final int online;

        private GroupOnlineCount() {
            this(0, 0);
        }

        /**
         * The parameters come in the order online, then total.
         */
        GroupOnlineCount(int online, int total) {
            this.total = total;
            this.online = online;
        }

        int getTotal() {
            return total;
        }

        int getOnline() {
            return online;
        }
    }

    @NonNull
    public GroupOnlineCount getGroupOnlineCount(int groupPosition) {
        int count = 0;
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "getGroup, groupPosition: %d", groupPosition);
        }
        if (groupPosition < 0 || groupPosition >= groups.size()) {
            return GroupOnlineCount.EMPTY;
        }

        final FriendListState friendList = getFriendList();
        if (friendList == null) {
            return GroupOnlineCount.EMPTY;
        }

        final List<Long> userIds = groups.valueAt(groupPosition).getMembers();
        final int childCount = CollectionUtils.size(userIds);
        if (childCount <= 0) {
            return GroupOnlineCount.EMPTY;
        }

        for (Long userId : userIds) {
            final ImUserInfo userInfo = friendList.getUserInfo(userId);
            if (userInfo != null && userInfo.getOnlineState() != UserInfo.OnlineState.Offline
                    && userInfo.getOnlineState() != UserInfo.OnlineState.Invisible) {
                count += 1;
            }
        }

        return new GroupOnlineCount(count, userIds.size());
    }

    /**
     * Checks the group index against the folder array, then the state, then the child index
     * against the member list, and logs a warning and returns null at the first check that fails.
     * Otherwise it looks up the id at childPosition, and the lookup itself may return null.
     */
    public ImUserInfo getChildUser(int groupPosition, final int childPosition) {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "getChild, groupPosition: %d, childPosition: %d", groupPosition, childPosition);
        }
        if (groupPosition < 0 || groupPosition >= CollectionUtils.sparseArraySize(groups)) {
            Logger.warn(TAG, "getChild return null, groupPosition: %d, childPosition: %d, mFolders.size: %d",
                    groupPosition, childPosition, CollectionUtils.sparseArraySize(groups));
            return null;
        }

        final FriendListState friendList = getFriendList();
        if (friendList == null) {
            Logger.warn(TAG, "getChild return null, because friendList is null");
            return null;
        }

        final List<Long> userIds = groups.valueAt(groupPosition).getMembers();
        final int childCount = CollectionUtils.size(userIds);
        if (childCount <= 0 || childPosition < 0 || childPosition >= childCount) {
            Logger.warn(TAG, "getChild return null, groupPosition: %d, childPosition: %d, mFolders.size: %d, childCount: %d",
                    groupPosition, childPosition, CollectionUtils.sparseArraySize(groups), childCount);
            return null;
        }

        ImUserInfo user = friendList.getUserInfo(userIds.get(childPosition));
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug(TAG, "getChild, groupPosition: %d, childPosition: %d, user: %s",
                    groupPosition, childPosition, user);
        }
        return user;
    }

    @Override
    @NonNull
    public Object getGroup(int groupPosition) {
        // Returns the online and total counts, not the folder object.
        return getGroupOnlineCount(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, final int childPosition) {
        return getChildUser(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, which matches hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * The refresh that follows also re-reads folders and clears firstLoad, exactly as a store
     * event would.
     */
    public void setRoomStatusMap(Map<Long, DirectSeedingRoomStatusInfo> map) {
        this.roomStatusMap = map;
        this.notifyDataSetChanged();
    }

    public static class GroupViewHolder {
        TextView groupName;
        ImageView groupIcon;
        TextView groupCount;
    }

    /**
     * Inflates with no parent and stores the holder in the tag, which getGroupView relies on when
     * reusing a view.
     */
    public View inflateGroupView(GroupViewHolder holder) {
        View convertView;
        convertView = inflater.inflate(R.layout.im_group_header, null);
        holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_id_img);
        holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
        holder.groupCount = (TextView) convertView.findViewById(R.id.group_count);
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * This holder is a non-static inner class, so each instance holds a reference to the adapter.
     */
    public class ChildViewHolder {
        CircleImageView avatar;
        TextView nameView;
        TextView detailView;
        ImageView onlineTopBg;
        ImageView channelType;
    }
}
