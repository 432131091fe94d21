/*
 * Opens the chat search panel inside the current activity. A process-wide singleton hands out
 * Search objects bound to an activity. Search.show finds or adds the MySearchFragment in the
 * search container and then sets its friend or group mode. An activity holds at most one panel,
 * because attachSearchFragment reuses any fragment already in the container.
 */
package com.yy.mobile.plugin.im.ui;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.yy.mobile.plugin.im.R;

/**
 * 我的聊天页的搜索入口：搜索面板（MySearchFragment）放在search_fragment_container_content中，每个页面只有一个
 */
public class SearchEntry {
    private static SearchEntry instance;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized SearchEntry getInstance() {
        if (instance == null) {
            instance = new SearchEntry();
        }
        return instance;
    }

    /**
     * Returns the activity's search panel, adding it first when it is not there yet.
     */
    public MySearchFragment attachSearchFragment(FragmentActivity activity, OkCancelDialogHolder holder) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentById(R.id.search_fragment_container_content);
        if (fragment instanceof MySearchFragment) {
            return (MySearchFragment) fragment;
        }
        MySearchFragment searchFragment = MySearchFragment.newInstance(holder);
        // Committed immediately, so the fragment is attached before setSearchMode runs on it.
        // Allowing state loss means the panel is still added after the activity has saved its
        // state.
        fm.beginTransaction().add(R.id.search_fragment_container_content, searchFragment).commitNowAllowingStateLoss();
        return searchFragment;
    }

    public Search from(Activity activity, OkCancelDialogHolder holder) {
        // The activity must be a FragmentActivity, or the cast throws ClassCastException.
        return new Search((FragmentActivity) activity, holder);
    }

    public Search enterSearch(Activity activity, OkCancelDialogHolder holder) {
        return new Search((FragmentActivity) activity, holder);
    }

    /**
     * Opens the search panel: true searches friends (friend tab), false searches groups (group tab).
     */
    public class Search {
        private final FragmentActivity activity;
        private final OkCancelDialogHolder holder;

        Search(FragmentActivity activity, OkCancelDialogHolder holder) {
            this.activity = activity;
            this.holder = holder;
        }

        public void show(boolean searchFriend) {
            attachSearchFragment(activity, holder).setSearchMode(searchFriend);
        }

        /**
         * Opens the panel exactly as show does; nothing here touches the keyboard.
         */
        public void setShowKeyboard(boolean searchFriend) {
            show(searchFriend);
        }
    }
}
