// Stand-in for the host's tab strip over a ViewPager: one tab a page (the adapter's own tab view when it provides one, else its title), a tap selects the page, an indicator line under the selected tab. Offers the host's plain and short member names.
package com.yy.mobile.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {

    /** Length of the indicator under a tab (short name: cur.vom). */
    public interface IndicatorLengthFetcher {
        float getIndicatorLength(int position);
    }

    public interface cur {
        float vom(int position);
    }

    /** Styles a tab when it is drawn selected or not. */
    public interface cun {
        void voo(int position, boolean selected, View tabView);
    }

    /** A pager adapter that provides its own tab views. */
    public interface cuo {
        View vop(int position);
    }

    public interface PageChangeListener {
        void onPageScrollStateChanged(int state, int position);

        void onPageSelected(int position);

        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    private ViewPager pager;
    private cun tabDecorator;
    private IndicatorLengthFetcher lengthFetcher;
    private PageChangeListener pageChangeListener;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorPaint.setColor(Color.parseColor("#FFFFC000"));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                decorateTabs();
                invalidate();
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (pageChangeListener != null) {
                    pageChangeListener.onPageScrollStateChanged(state, PagerSlidingTabStrip.this.pager.getCurrentItem());
                }
            }
        });
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public void setTabDecorator(cun decorator) {
        this.tabDecorator = decorator;
        decorateTabs();
    }

    public void setIndicatotLengthFetcher(IndicatorLengthFetcher fetcher) {
        this.lengthFetcher = fetcher;
        invalidate();
    }

    public void setIndicatotLengthFetcher(final cur fetcher) {
        setIndicatotLengthFetcher(new IndicatorLengthFetcher() {
            @Override
            public float getIndicatorLength(int position) {
                return fetcher.vom(position);
            }
        });
    }

    /** Rebuilds the tabs from the pager's adapter. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = adapter instanceof cuo ? ((cuo) adapter).vop(i) : null;
            if (tab == null) {
                TextView text = new TextView(getContext());
                text.setText(adapter.getPageTitle(i));
                text.setGravity(Gravity.CENTER);
                tab = text;
            }
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        decorateTabs();
        invalidate();
    }

    public void vmy() {
        notifyDataSetChanged();
    }

    private void decorateTabs() {
        if (tabDecorator == null || pager == null) {
            return;
        }
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            tabDecorator.voo(i, i == pager.getCurrentItem(), tabsContainer.getChildAt(i));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = pager == null ? null : tabsContainer.getChildAt(pager.getCurrentItem());
        if (tab == null) {
            return;
        }
        float length = lengthFetcher != null ? lengthFetcher.getIndicatorLength(pager.getCurrentItem()) : tab.getWidth();
        float center = tab.getLeft() + tab.getWidth() / 2f;
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(center - length / 2, getHeight() - height, center + length / 2, getHeight(), indicatorPaint);
    }
}
