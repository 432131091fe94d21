/*
 * Pages through a list of image urls with a ViewPager, with one ImagePagerAdapter page per url,
 * and reports navigation to an optional PagerListener. The url list, the start position and a size
 * limit arrive in the arguments. onCreateView restores the position, installs the page-change
 * listener and then the adapter, in that order, so the initial jump to a non-zero position is
 * already reported. Callers can grow the list with replaceUrls or prependUrls and move with
 * selectPage or selectUrl. These need the view to have been created, because they use viewPager
 * and adapter.
 */
package com.yy.mobile.plugin.im.ui.chat;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.plugin.im.R;
import com.yy.mobile.plugin.im.ui.BaseFragment;
import com.yy.mobile.ui.widget.FixedTouchViewPager;
import com.yy.mobile.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片展示的fragment.(一个界面展示多个页面)
 */
public class ImagePagerFragment extends BaseFragment {
    public static final String ARG_URLS = "params_urls";
    public static final String ARG_CUR_POS = "params_cur_pos";

    /**
     * Page shown at creation. On recreation it comes from saved state; otherwise it comes from
     * ARG_CUR_POS, which defaults to 0 when absent.
     */
    private int currentPosition;
    private static final String STATE_POSITION = "state_position";
    private static final String ARG_DEC = "params_dec";
    FixedTouchViewPager viewPager;
    private List<String> urls = new ArrayList<String>();
    /**
     * Unlimited unless arguments set it. It is read from the arguments whenever the view is created.
     */
    private int maxPictureSize = Integer.MAX_VALUE;

    private PagerListener pagerListener;
    /**
     * Handed to the adapter only when the adapter is built in onCreateView, so it must be set
     * before the view is created to reach the pages.
     */
    private ImageDetailFragment.PhotoActionListener detailListener;
    private ImagePagerAdapter adapter;

    /**
     * 大图支持的最大分辨率，默认是无限大
     */
    private static final String ARG_PICTURE_MAX_SIZE = "params_picture_max_size";

    /**
     * 构造图片浏览界面，必须提供所有图片的url集合以及当前位置
     *
     * @param list URL集合
     * @param currentPos 当前位置
     * @return ImagePagerFragment
     */
    public static ImagePagerFragment newInstance(ArrayList<String> list, int currentPos) {
        return newInstanceWithMaxSize(list, currentPos, Integer.MAX_VALUE);
    }

    /**
     * 构造图片浏览界面，必须提供所有图片的url集合以及当前位置
     *
     * @param list URL集合
     * @param currentPos 当前位置
     * @param maxSize 图片的最大尺寸
     * @return ImagePagerFragment
     */
    public static ImagePagerFragment newInstanceWithMaxSize(ArrayList<String> list, int currentPos, int maxSize) {
        final ImagePagerFragment f = new ImagePagerFragment();
        final Bundle args = new Bundle();
        args.putStringArrayList(ARG_URLS, list);
        args.putInt(ARG_CUR_POS, currentPos);
        args.putInt(ARG_PICTURE_MAX_SIZE, maxSize);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.im_image_pager_layout, container, false);
        viewPager = (FixedTouchViewPager) rootView.findViewById(R.id.pager);
        // On recreation only the page position comes from saved state; urls and maxPictureSize
        // always come from the arguments.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt(STATE_POSITION);
        } else {
            currentPosition = getArguments().getInt(ARG_CUR_POS);
        }
        ArrayList<String> arrayList = getArguments().getStringArrayList(ARG_URLS);
        if (arrayList == null) {
            // A missing url list becomes an empty one, so later uses of urls need no null checks.
            urls = new ArrayList<String>();
        } else {
            urls = arrayList;
        }
        maxPictureSize = getArguments().getInt(ARG_PICTURE_MAX_SIZE, Integer.MAX_VALUE);
        addPageChangeListener();
        setupAdapter(urls);
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (viewPager != null) {
            outState.putInt(STATE_POSITION, viewPager.getCurrentItem());
        }
    }

    private void setupAdapter(List<String> mList) {
        adapter = new ImagePagerAdapter(getChildFragmentManager(), mList, detailListener);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        // A ViewPager already at item 0 reports no selection for setCurrentItem(0), so the first
        // page is announced here directly.
        if (currentPosition == 0) {
            notifyFirstPage();
        }
    }

    public void replaceUrls(List<String> list) {
        if (urls != null) {
            urls.clear();
            urls.addAll(list);
        }
        adapter.addUrls(0, list);
    }

    public void prependUrls(List<String> list) {
        int insertedCount = list.size();
        urls.addAll(0, list);
        adapter.addUrls(0, list);
        // Shifts the current item by the number of inserted urls so the same image stays on
        // screen, without a scroll animation. At index 3, prepending 5 urls moves the pager to
        // index 8.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + insertedCount, false);
    }

    private void notifyFirstPage() {
        // Skipped for an empty list, since there is no url at index 0.
        if (pagerListener != null && !urls.isEmpty()) {
            pagerListener.onPageChanged(0, getPageCount(), urls.get(0));
        }
    }

    public void setPagerListener(PagerListener pagerListener) {
        this.pagerListener = pagerListener;
    }

    public void selectPage(int pageIndex) {
        viewPager.setCurrentItem(pageIndex);
    }

    public void selectUrl(String url) {
        // An absent url gives index -1, which ViewPager clamps to the first page.
        viewPager.setCurrentItem(urls.indexOf(url));
    }

    public void addPageChangeListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int arg0) {
                if (!Logger.isLogLevelAboveDebug()) {
                    Logger.log(this, "zs ---onPageSelected  arg0 " + arg0);
                }
                if (pagerListener != null) {
                    // Relies on urls having one entry per adapter page, because urls.get(arg0) is
                    // indexed by page position.
                    pagerListener.onPageChanged(arg0, getPageCount(), urls.get(arg0));
                }

                if (isNearLastPage(arg0)) {
                    // Posted so the listener runs after onPageSelected returns rather than inside
                    // the pager's dispatch. It is called only if a listener is set at that later
                    // time.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pagerListener != null) {
                                pagerListener.onNearLastPage();
                            }
                        }
                    });
                }
                if (isNearStartPage(arg0)) {
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pagerListener != null) {
                                pagerListener.onNearStartPage();
                            }
                        }
                    });
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    private boolean isNearLastPage(int pos) {
        // Fires on the second-to-last page once there are more than two pages; with 10 pages, only
        // position 8 qualifies.
        return viewPager.getAdapter() != null && viewPager.getAdapter().getCount() > 2
                && pos == viewPager.getAdapter().getCount() - 2;
    }

    private boolean isNearStartPage(int pos) {
        // && binds tighter than ||, so with more than two pages only position 2 fires, while with
        // one or two pages every selection fires. With 10 pages, only position 2 counts.
        return viewPager.getAdapter() != null
                && (viewPager.getAdapter().getCount() > 2 && pos == 2 || viewPager.getAdapter().getCount() == 2
                        || viewPager.getAdapter().getCount() == 1);
    }

    private int getPageCount() {
        // Returns 0 until setupAdapter has set an adapter.
        return viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
    }

    public void setDetailListener(ImageDetailFragment.PhotoActionListener detailListener) {
        this.detailListener = detailListener;
    }

    public interface PagerListener {
        public void onPageChanged(int index, int count, String url);

        public void onNearLastPage();

        public void onNearStartPage();
    }

}
