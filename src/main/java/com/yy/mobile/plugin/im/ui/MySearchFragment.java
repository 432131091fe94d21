/*
 * Runs a search panel for IM friends or groups inside a host screen. Text typed into the input
 * goes to the presenter. The presenter answers through showGroupList, which swaps the adapter's
 * items and refreshes the list. Tapping a result either opens a personal or group chat, or, when
 * the host already shows a dialog, hands that dialog a listener so a ticket and description are
 * sent to or shared with the tapped entry. The presenter must exist, which happens from onCreate.
 * The views must exist, which happens from onCreateView, before hideSearch or the list callbacks
 * run.
 */
package com.yy.mobile.plugin.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.core.FriendItem;
import com.yy.mobile.plugin.im.core.ImFriendInfo;
import com.yy.mobile.plugin.im.core.ImGroupInfo;
import com.yy.mobile.plugin.im.ui.utils.ImNavigationUtils;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.util.CollectionUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the GroupListView for the presenter, which pushes search results back through
 * showGroupList.
 */
public class MySearchFragment extends BaseFragment implements GroupListView {

    private EasyClearEditText searchInput;
    /**
     * Records whether the panel was asked to show. showSearch sets it even when the views are not
     * created yet, so it can be true while the panel is still hidden.
     */
    private boolean searchVisible = false;
    private LinearLayout historyArea;
    private View searchPanel;

    private ImSearchPresenter presenter;
    private SearchResultAdapter resultAdapter;
    /**
     * Set only by newInstance. When it is null, checkHostReady returns false and a tap always
     * navigates to a chat.
     */
    private OkCancelDialogHolder host;

    /**
     * The host is kept only in a field, not in the arguments bundle, so a fragment the system
     * rebuilds through the no-argument constructor starts with a null host.
     */
    public static MySearchFragment newInstance(OkCancelDialogHolder host) {
        MySearchFragment fragment = new MySearchFragment();
        fragment.host = host;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onCreateView so that setSearchMode and the text watcher can
        // rely on it for the whole fragment life.
        presenter = new ImSearchPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the presenter drop its own work once the fragment is gone.
        presenter.release();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Context getContext() {
        // Returns the hosting activity, so this is null while the fragment is detached.
        return this.getActivity();
    }

    @Override
    public void showGroupList(List<FriendItem> resultList) {
        // Replaces the adapter's list with the presenter's list. A null list is ignored by
        // setItems and the old rows stay.
        resultAdapter.setItems(resultList);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedState) {
        // Passes false for attachToRoot because the fragment manager adds the returned view to the
        // container itself.
        final View root = LayoutInflater.from(getActivity()).inflate(R.layout.im_fragment_search_im, container, false);
        final View touchOutside = root.findViewById(R.id.touch_bg);
        // A tap on the background behind the panel closes the search exactly like the cancel text
        // does.
        touchOutside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(MySearchFragment.this.getActivity());
                MySearchFragment.this.hideSearch();
            }
        });
        TextView tvCancel = (TextView) root.findViewById(R.id.search_cancel_tip);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(MySearchFragment.this.getActivity());
                MySearchFragment.this.hideSearch();
            }
        });

        historyArea = (LinearLayout) root.findViewById(R.id.history_area);
        ListView listViewPattern = (ListView) root.findViewById(R.id.listview_pattern);
        resultAdapter = new SearchResultAdapter(getActivity());
        listViewPattern.setAdapter(resultAdapter);
        // Starts with an empty list so no rows from an earlier mode show before the first result
        // arrives.
        resultAdapter.clearItems();
        listViewPattern.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // With no presenter results, the tap skips both branches and only closes the
                // search.
                if (!CollectionUtils.isEmpty(presenter.getResultList())) {
                    // The type of the first result decides how every row is read. For example, if
                    // element 0 is an ImFriendInfo, a tap on position 2 casts adapter item 2 to
                    // ImFriendInfo.
                    if (presenter.getResultList().get(0) instanceof ImFriendInfo) {
                        // When the host already shows a dialog, the tap only attaches a listener
                        // to it. The chat opens only when no such dialog is showing.
                        if (checkHostReady()) {
                            MySearchFragment.this.showOkCancelDialog(new DialogLinkManager.OkCancelMessageDialogListener() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onOk(String ticket, String describe) {
                                    // The adapter item is read when OK is pressed, not at the tap,
                                    // so it depends on the list contents at that moment.
                                    presenter.sendChannelTicket(((ImFriendInfo) resultAdapter.getItem(position)).id, ticket, describe);
                                }
                            });
                            // the search panel stays open while the dialog is pending
                            return;
                        }
                        ImNavigationUtils.toPersonalChat(MySearchFragment.this.getActivity(),
                                ((ImFriendInfo) resultAdapter.getItem(position)).id);
                    }
                    // Checked after the friend branch. A friend tap that navigated still reaches
                    // this check, but the first result cannot be both types.
                    if (presenter.getResultList().get(0) instanceof ImGroupInfo) {
                        if (checkHostReady()) {
                            MySearchFragment.this.showOkCancelDialog(new DialogLinkManager.OkCancelMessageDialogListener() {
                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onOk(String ticket, String describe) {
                                    // Passes both the group id and the folder id, matching what
                                    // toGroupChat needs below.
                                    presenter.shareChannelInvite(((ImGroupInfo) resultAdapter.getItem(position)).groupId,
                                            ((ImGroupInfo) resultAdapter.getItem(position)).folderId, ticket, describe);
                                }
                            });
                            return;
                        }
                        // The trailing 0 is passed through to the navigation helper as given.
                        ImNavigationUtils.toGroupChat(MySearchFragment.this.getActivity(),
                                ((ImGroupInfo) resultAdapter.getItem(position)).groupId,
                                ((ImGroupInfo) resultAdapter.getItem(position)).folderId,
                                0);
                    }
                }
                // Runs after either chat navigation, or after a tap on an empty list. The dialog
                // paths have already returned.
                KeyboardUtil.hideKeyboard(MySearchFragment.this.getActivity());
                MySearchFragment.this.hideSearch();
            }
        });

        searchInput = (EasyClearEditText) root.findViewById(R.id.search_input);
        // Sets the input's smart icon to the control's own default click handler.
        searchInput.setSmartIconClickListener(EasyClearEditText.getDefaultSmartIconClickListener());
        searchPanel = root.findViewById(R.id.search_fragment);
        // The panel starts hidden and appears only through showSearch.
        searchPanel.setVisibility(View.GONE);
        searchInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Trims the text, so input made only of spaces counts as empty and clears the results
            // instead of searching.
            public void afterTextChanged(Editable s) {
                String search = s.toString().trim();

                // Clears the presenter's list and then refreshes the adapter, so the visible rows
                // empty at once.
                if (CollectionUtils.isEmptyString(search)) {
                    if (presenter.getResultList() != null) {
                        presenter.getResultList().clear();
                        resultAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Drops old results before a new query so stale matches are not shown while
                    // the search runs.
                    if (presenter.getResultList() != null && presenter.getResultList().size() > 0) {
                        presenter.getResultList().clear();
                    }
                    if (CollectionUtils.isEmptyString(search)) {
                        historyArea.setVisibility(View.GONE);
                    } else {
                        // The history area appears only while there is a non-empty query.
                        historyArea.setVisibility(View.VISIBLE);
                        presenter.search(search);
                    }
                }
            }
        });

        return root;
    }

    private void focusInput() {
        if (searchInput != null) {
            searchInput.requestFocus();
            // Opens the keyboard after a 500 ms delay, giving the panel time to become visible and
            // take focus.
            KeyboardUtil.showKeyboardDelayed(getActivity(), searchInput, 500L);
        }
    }

    public boolean isSearchVisible() {
        return searchVisible;
    }

    /**
     * Setting the text to an empty string fires afterTextChanged, which clears the previous
     * results. Before onCreateView, only the flag changes.
     */
    public void showSearch() {
        searchVisible = true;
        if (searchInput != null) {
            searchInput.setText("");
            searchPanel.setVisibility(View.VISIBLE);
            focusInput();
        }
    }

    /**
     * Needs the views from onCreateView, since searchPanel is used without a null check.
     */
    public void hideSearch() {
        searchPanel.setVisibility(View.GONE);
        searchVisible = false;
    }

    /**
     * Switches between friend and group search and then always opens the panel with the matching
     * hint.
     */
    public void setSearchMode(boolean searchFriend) {
        // The mode is set before showSearch, so any query that follows uses the new mode.
        presenter.setFriendMode(searchFriend);

        if (resultAdapter != null) {
            resultAdapter.clearItems();
        }

        if (searchFriend) {
            if (searchInput != null) {
                searchInput.setHint(R.string.im_str_search_friend);
            }
        } else {
            if (searchInput != null) {
                searchInput.setHint(R.string.im_str_search_group);
            }
        }

        showSearch();
    }

    /**
     * Adapter holding FriendItem rows. Rows that are not ImFriendInfo are drawn as ImGroupInfo.
     */
    public class SearchResultAdapter extends BaseAdapter {

        private LayoutInflater inflater = null;
        private Context context;
        private List<FriendItem> items;

        public SearchResultAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            items = new ArrayList<FriendItem>();
		}

        /**
         * Keeps the caller's list itself, so later changes to it show after notifyDataSetChanged.
         */
        public void setItems(List<FriendItem> items) {
            if (items != null) {
                this.items = items;
            }
        }

        /**
         * Empties the current list in place, which also empties any list shared through setItems,
         * and then refreshes the view.
         */
        public void clearItems() {
            if (items != null) {
                items.clear();
                resultAdapter.notifyDataSetChanged();
            }
        }

		/**
		 * The list is never null here: the constructor creates it and setItems skips null.
		 */
		public int getCount() {
			return items != null ? items.size() : 0;
		}

		public Object getItem(int position) {
			return items != null ? items.get(position) : new FriendItem();
		}


		/**
		 * The row position doubles as the id, so ids are not stable when the list changes.
		 */
		public long getItemId(int position) {
			return position;
		}

        /**
         * Reuses recycled rows through the ViewHolder stored in the tag, so views are looked up
         * only on first inflation.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflated with a null parent, so the row's root layout parameters from the XML are
            // not applied.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.im_mylistsearch_item, null);
                convertView.setTag(holder);
                holder.avatar = (CircleImageView) (Object) convertView.findViewById(R.id.img_bg);
                holder.nameText = (TextView) convertView.findViewById(R.id.item_name);
                holder.groupNameText = (TextView) convertView.findViewById(R.id.item_group_name);
                holder.onlineBadge = (ImageView) convertView.findViewById(R.id.online_top_bg);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items.get(position) instanceof ImFriendInfo) {
                if (items.get(position) != null) {
                    // Offline and invisible friends look the same: the badge shows and the name
                    // turns grey. Every other state hides the badge and uses black.
                    if (((ImFriendInfo) items.get(position)).onlineStatus == UserInfo.OnlineState.Offline ||
                            ((ImFriendInfo) items.get(position)).onlineStatus == UserInfo.OnlineState.Invisible) {
                        holder.onlineBadge.setVisibility(View.VISIBLE);
                        holder.nameText.setTextColor(Color.parseColor("#b9b9b9"));
                    } else {
                        holder.onlineBadge.setVisibility(View.GONE);
                        holder.nameText.setTextColor(Color.parseColor("#000000"));
                    }
                    ImageLoader.loadImage(((ImFriendInfo) items.get(position)).headPhotoUrl, holder.avatar, ImageOptions.defaultOptions(),
                            604111168, 604111168);
                    // Shows reserve1 when it is non-empty, and falls back to the nickname
                    // otherwise.
                    if (!CollectionUtils.isEmptyString(((ImFriendInfo) items.get(position)).reserve1)) {
                        holder.nameText.setText(((ImFriendInfo) items.get(position)).reserve1);
                    } else {
                        holder.nameText.setText(((ImFriendInfo) items.get(position)).nickName);
                    }
                    // The second text line shows the friend's folder name. Group rows hide it.
                    holder.groupNameText.setText(((ImFriendInfo) items.get(position)).folderName);
                    holder.groupNameText.setVisibility(View.VISIBLE);
                }
            } else {
                if (items.get(position) != null) {
                    holder.nameText.setTextColor(Color.parseColor("#242424"));
                    FaceHelperFactory.loadFace(((ImGroupInfo) items.get(position)).logoUrl, ((ImGroupInfo) items.get(position)).logoIndex,
                            FaceHelperFactory.FaceType.GroupFace, holder.avatar, ImageOptions.defaultOptions(), 604112012);
                    holder.groupNameText.setVisibility(View.GONE);
                    holder.onlineBadge.setVisibility(View.GONE);
                    // A folder entry shows its folder name. A plain group shows its group name.
                    if (((ImGroupInfo) items.get(position)).isFolder()) {
                        holder.nameText.setText(((ImGroupInfo) items.get(position)).folderName);
                    } else {
                        holder.nameText.setText(((ImGroupInfo) items.get(position)).groupName);
                    }
                }
            }
            return convertView;
        }

        class ViewHolder {
            CircleImageView avatar;
            TextView nameText;
            TextView groupNameText;
            ImageView onlineBadge;
        }
    }

    /**
     * Returns true only when a host exists and reports its dialog as showing.
     */
    private boolean checkHostReady() {
        return host != null ? host.isDialogShowing() : false;
    }

    /**
     * With a null host the listener is dropped, but the click handlers only call this after
     * checkHostReady returned true.
     */
    private void showOkCancelDialog(DialogLinkManager.OkCancelMessageDialogListener listener) {
        if (host != null) {
            host.setDialogListener(listener);
        }
    }
}
