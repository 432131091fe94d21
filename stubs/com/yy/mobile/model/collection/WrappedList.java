// Stand-in for the host app's wrapped list (host framework): a read-only list, a view of the given one when wrap is true.
package com.yy.mobile.model.collection;

import java.util.List;

public class WrappedList<T> extends ReadOnlyList<T> {
    public WrappedList(List<T> list, boolean wrap) {
        super(list, wrap);
    }
}
