// Stand-in for the host's paging scroll listener: near the list's end (threshold rows left) it asks its listener to load the next page, once until onLoadComplete.
package com.yy.mobile.ui.widget;

import android.widget.AbsListView;

public class EndlessListScrollListener implements AbsListView.OnScrollListener {

    public interface EndlessListener {
        boolean shouldLoadData();

        void onLoadData();
    }

    private EndlessListener listener;
    private int loadThreshold = 1;
    private boolean loading;

    /** The host draws its paging footer in the page's status layout; this stand-in draws none. */
    public EndlessListScrollListener(StatusLayout statusLayout) {
    }

    public void setLoadThreshold(int loadThreshold) {
        this.loadThreshold = loadThreshold;
    }

    public void setListener(EndlessListener listener) {
        this.listener = listener;
    }

    public void onLoadComplete() {
        loading = false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!loading && listener != null && totalItemCount > 0
                && totalItemCount - (firstVisibleItem + visibleItemCount) <= loadThreshold && listener.shouldLoadData()) {
            loading = true;
            listener.onLoadData();
        }
    }
}
