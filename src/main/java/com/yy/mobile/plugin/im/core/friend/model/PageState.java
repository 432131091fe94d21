/*
 * Holds one page position: page size, page index and total. The values are set on PageStateBuilder
 * and fixed once PageState is constructed. Fields that were never set stay at 0, and no ranges are
 * checked.
 */
package com.yy.mobile.plugin.im.core.friend.model;

import android.support.annotation.NonNull;

import com.yy.mobile.model.store.State;

public final class PageState extends State {

    private final int pageSize;
    private final int pageIndex;
    private final int total;

    /**
     * Copies the builder's values, so changing the builder afterwards does not affect this state.
     */
    private PageState(PageStateBuilder builder) {
       super(builder);
       pageSize = builder.pageSize;
       pageIndex = builder.pageIndex;
       total = builder.total;
    }

    public static class PageStateBuilder extends Builder<PageState> {

        private int pageSize;
        private int pageIndex;
        private int total;

        @NonNull
        public State build() {
            return create();
        }

        @NonNull
        public PageState create() {
            return new PageState(this);
        }

        public PageStateBuilder setPageSize(int pageSize) {
            this.pageSize = pageSize;
            return this;
        }

        public PageStateBuilder setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
            return this;
        }

        public PageStateBuilder setTotal(int total) {
            this.total = total;
            return this;
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getTotal() {
        return total;
    }
}
