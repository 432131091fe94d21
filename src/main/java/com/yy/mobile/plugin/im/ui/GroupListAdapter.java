/*
 * Backs a list view of group entries that are read straight from the shared friend store state
 * rather than from a local list. The constructor subscribes to the store for replace-group and
 * group-changed actions. On each action it schedules notifyDataSetChanged on the main thread. All
 * subscriptions go into one CompositeDisposable, which releaseSubscriptions disposes; the owner
 * must call it to stop updates. getCount, getItem and getView each read the current state, so the
 * list always reflects the store at draw time.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.model.Action;
import com.yy.mobile.model.EventWrapper;
import com.yy.mobile.model.StateChangedListener;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.core.action.GroupChangedAction;
import com.yy.mobile.plugin.im.core.action.ReplaceGroupInfoAction;
import com.yy.mobile.plugin.im.core.friend.FriendStore;
import com.yy.mobile.plugin.im.core.friend.model.GroupProfile;
import com.yy.mobile.plugin.im.core.friend.model.ChannelMemberState;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.util.log.Logger;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Single;
import io.reactivex.functions.Consumer;

import java.util.Arrays;
import java.util.List;

final class GroupListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Holds the store subscription and one disposable per change event. After dispose, any
     * disposable added later is disposed at once.
     */
    private final CompositeDisposable   disposables = new CompositeDisposable();
    GroupListAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        disposables.add(FriendStore.INSTANCE.subscribe(new StateChangedListener<ChannelMemberState>() {
            @Override
            public List<Class<? extends Action>> getInterestedActions() {
                return Arrays.asList(ReplaceGroupInfoAction.class,
                        GroupChangedAction.class);
            }

            @Override
            public void onStateChanged(EventWrapper<ChannelMemberState> wrapper) {
                // Hops through a one-item Single so that notifyDataSetChanged runs on the main
                // thread, whichever thread delivers the store change.
                disposables.add(Single.just(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(@NonNull Integer _ignore_) {
                        notifyDataSetChanged();
                    }
                }));
            }

        }));
    }

    public void releaseSubscriptions() {
        disposables.dispose();
    }

    @Override
    public void notifyDataSetChanged() {
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug("MyGroupAdapter", "notifyDataSetChanged");
        }
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        CircleImageView avatarView;
        TextView        nameView;
    }

    public void setGroups(List<ImGroupInfo> groupList) {
    }

    @Override
    public int getCount() {
        ChannelMemberState state = FriendStore.INSTANCE.getState();
        // The size is taken from the store at call time. getGroupItem indexes the same list, so
        // positions must stay below this count.
        int count = state.getRoleInfo().getFriends().size();
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug("MyGroupAdapter", "getCount, %d", count);
        }
        return count;
    }

    public GroupProfile getGroupItem(int index) {
        ChannelMemberState state = FriendStore.INSTANCE.getState();
        return state.getRoleInfo().getFriends().get(index);
    }

    @Override
    public Object getItem(int position) {
        return getGroupItem(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the store's list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when none is recycled. Its child views are cached in the tag
        // to avoid repeated lookups.
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.im_group_item, null);

            convertView.setTag(viewHolder);

            viewHolder.avatarView = (CircleImageView) convertView.findViewById(R.id.img_bg);// 聊天头像
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        GroupProfile data = getGroupItem(position);
        // A null entry returns the row unchanged, so a recycled row keeps its previous content.
        if (null == data) {
            return convertView;
        }

        // The colour is reset on every bind because recycled rows may carry an earlier state.
        viewHolder.nameView.setTextColor(Color.parseColor("#242424"));
        FaceHelperFactory.loadFace(data.getIntroduction(), data.getMemberLimit(), FaceHelperFactory.FaceType.GroupFace, viewHolder.avatarView, ImageOptions.defaultOptions(), R.drawable.bg_img_round_default);

        // An empty display name is logged with the group and subgroup details, but it is still
        // set, which leaves the row blank.
        if (TextUtils.isEmpty(data.getDisplayName())) {
            Logger.warn("MyGroupAdapter", "group name is empty, group name: %s, sub group name: %s, group id: %d, sub group id: %d", data.getGroupName(), data.getAlias(), data.getGroupId(), data.getSubGroupId());
        }
        viewHolder.nameView.setText(data.getDisplayName());

        return convertView;
    }
}
