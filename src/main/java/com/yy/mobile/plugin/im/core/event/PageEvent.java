/*
 * Immutable pair of a page number and a page size, set once in the constructor and exposed through
 * getters.
 */
package com.yy.mobile.plugin.im.core.event;

public final class PageEvent {
    private final int pageNo;
    private final int pageSize;

    public PageEvent(int pageNo, int pageSize) {
        this.pageNo = pageNo;
        this.pageSize = pageSize;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }
}
