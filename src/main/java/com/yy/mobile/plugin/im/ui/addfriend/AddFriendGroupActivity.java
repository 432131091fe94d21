/*
 * Hosts a tabbed pager of search pages for adding a friend or a group, driven by an
 * AddFriendGroupPresenter built from the launching intent's extras. onCreate sets up the title
 * bar, runs presenter.init(), then builds the pager and tabs from presenter.getMenuList(), and
 * finally jumps to presenter.getInitialPage(). Every page is a MySearchAddFragment made by
 * createSearchFragment. onDestroy drops the adapter and listener and releases the presenter.
 */
package com.yy.mobile.plugin.im.ui.addfriend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.TypedValue;
import android.view.View;

import com.yy.mobile.plugin.im.BaseActivity;
import com.yy.mobile.plugin.im.R;
import com.yy.mobile.ui.widget.FixedTouchViewPager;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.garvato.core.live.gson.MenuInfo;

import java.util.ArrayList;

public class AddFriendGroupActivity extends BaseActivity implements AddFriendGroupView {

    SimpleTitleBar titleBar;
    private FixedTouchViewPager viewPager;
    private MenuPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    /**
     * Never changed in the shown code, so initViewPager always selects page 0 first.
     */
    private int currentPage = 0;//当前页
    private final static int OFFSCREEN_PAGE_LIMIT = 2;
    private AddFriendGroupPresenter presenter;
    /**
     * All three callbacks are empty. It is registered on the tab strip in initViewPager and set to
     * null in onDestroy.
     */
    private PagerSlidingTabStrip.PageChangeListener pageChangeListener = new PagerSlidingTabStrip.PageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state, int position) {

        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.im_activity_my_chat_addfriendgroup);
        presenter = new AddFriendGroupPresenter(this, getIntent().getExtras());
        initTitleBar();
        // Must run before initViewPager, because the adapter and the tabs are filled from
        // presenter.getMenuList().
        presenter.init();
        initViewPager();
        // Replaces the page 0 selection made inside initViewPager with the page the presenter
        // picks.
        viewPager.setCurrentItem(presenter.getInitialPage());
    }

    public void initTitleBar() {
        titleBar = (SimpleTitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftButton(604111503, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.setTitlte(getContext().getString(R.string.im_str_add));
    }

    /**
     * 初始化 Viewpager 和 tab
     */
    public void initViewPager() {
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.top_tabs);
        viewPager = (FixedTouchViewPager) findViewById(R.id.viewPager);

        pagerAdapter = new MenuPagerAdapter(getSupportFragmentManager(), presenter.getMenuList());

        viewPager.setAdapter(pagerAdapter);

        // Bound after setAdapter so the strip can read the page count and the titles from the
        // adapter.
        tabStrip.setViewPager(viewPager);


        // The adapter already copied this list in its constructor. The call mainly makes the
        // adapter and the tab strip redraw, and it keeps the old entries if the list is null or
        // empty.
        pagerAdapter.setMenuList(presenter.getMenuList());
        tabStrip.setOnPageChangeListener(pageChangeListener);
        //预加载
        viewPager.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);
        viewPager.setCurrentItem(currentPage, false);
        tabStrip.setIndicatotLengthFetcher(new PagerSlidingTabStrip.IndicatorLengthFetcher() {
            @Override
            public float getIndicatorLength(int position) {
                // Every tab gets the same indicator length: 32dp converted to pixels, then
                // doubled. At density 2.0 that is 64px × 2 = 128px.
                return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32.0f, getResources().getDisplayMetrics()) * 2;
            }
        });
    }

    /**
     * The tag becomes the "id" argument, and the presenter's id is passed as "yy".
     */
    public Fragment createSearchFragment(String fragmentTag) {
        Bundle bundle = new Bundle();
        bundle.putString("id", fragmentTag);
        bundle.putString("yy", presenter.getYyId());
        return MySearchAddFragment.newInstance(bundle);
    }

    /**
     * 内部Pager adapter
     */
    public class MenuPagerAdapter extends FragmentPagerAdapter {

        /**
         * Initialised here, so the null checks in getCount and getPageTitle never fail in the
         * shown code.
         */
        private ArrayList<MenuInfo> menuList = new ArrayList<MenuInfo>();

        public MenuPagerAdapter(FragmentManager fm, ArrayList<MenuInfo> menuList) {
            super(fm);

            // A null list leaves the adapter empty, with zero pages. A non-null list is copied
            // entry by entry into the adapter's own list.
            if (null != this.menuList && null != menuList) {
                this.menuList.addAll(menuList);
            }
        }

        @Override
        public int getCount() {
            return (menuList != null && menuList.size() > 0) ? menuList.size() : 0;
        }

        @Override
        public Fragment getItem(int position) {
            // The page content depends only on position, not on the menu entry. Position 1 gets
            // the add-group string, and position 0 or any other position gets the add-friend
            // string.
            if (position == 0) {
                return createSearchFragment(getContext().getString(R.string.im_str_add_friend));
            } else if (position == 1) {
                return createSearchFragment(getContext().getString(R.string.im_str_add_group));
            } else {
                return createSearchFragment(getContext().getString(R.string.im_str_add_friend));
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The title comes from the menu entry at the same position. An empty menu gives "",
            // but getCount is then 0, so no page asks.
            return (menuList != null && menuList.size() > 0) ? menuList.get(position).tabName : "";
        }

        public ArrayList<MenuInfo> getMenuList() {
            return menuList;
        }

        public void setMenuList(ArrayList<MenuInfo> menus) {
            // Null or empty input keeps the current entries, but both notifications still fire.
            if (menus != null && menus.size() > 0) {
                this.menuList.clear();
                this.menuList.addAll(menus);
            }

            notifyDataSetChanged();
            tabStrip.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        pageChangeListener = null;
        pagerAdapter = null;

        // Releases the presenter after the view fields are cleared.
        presenter.release();
    }
}
