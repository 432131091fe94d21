/*
 * Pages through image urls, one ImageDetailFragment per url, each given the same tap and
 * long-press listener. The list is copied at construction and can grow through addUrls.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览的页面：每个url一页ImageDetailFragment
 */
public class ImagePagerAdapter extends FragmentStatePagerAdapter {

    private final List<String> urls;

    private final ImageDetailFragment.PhotoActionListener actionListener;

    public ImagePagerAdapter(FragmentManager fm, List<String> urls, ImageDetailFragment.PhotoActionListener actionListener) {
        super(fm);
        // Copied, so later changes to the caller's list don't reach the pager.
        this.urls = new ArrayList<>(urls);
        this.actionListener = actionListener;
    }

    public void addUrls(int index, List<String> list) {
        // Inserts before index, e.g. adding [x, y] at 0 to [a, b] gives [x, y, a, b].
        urls.addAll(index, list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        ImageDetailFragment fragment = ImageDetailFragment.newInstance(urls.get(position));
        fragment.setActionListener(actionListener);
        return fragment;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so pages
        // follow positions shifted by an insert.
        return POSITION_NONE;
    }
}
