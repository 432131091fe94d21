// Stand-in for the host's view pager that tells the page in front (a BaseLinkFragment) when a scroll to it settles.
package com.yy.mobile.ui.widget.pager;

import android.content.Context;
import android.support.v4.app.FixedPageFragmentAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.yy.mobile.ui.BaseLinkFragment;

public class SelectedViewPager extends ViewPager {

    public SelectedViewPager(Context context) {
        this(context, null);
    }

    public SelectedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_IDLE && getAdapter() instanceof FixedPageFragmentAdapter) {
                    Object page = ((FixedPageFragmentAdapter) getAdapter()).getCurrentItem();
                    if (page instanceof BaseLinkFragment) {
                        ((BaseLinkFragment) page).onPageScrollComplete(getCurrentItem());
                    }
                }
            }
        });
    }
}
