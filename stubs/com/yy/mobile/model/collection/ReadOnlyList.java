// Stand-in for the host app's read-only list (host framework): a copy of a list, or with wrap=true a view of it.
package com.yy.mobile.model.collection;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ReadOnlyList<T> extends AbstractList<T> {
    private final List<T> list;

    public ReadOnlyList(List<T> list) {
        this(list, false);
    }

    public ReadOnlyList(List<T> list, boolean wrap) {
        this.list = wrap ? list : new ArrayList<>(list);
    }

    @Override
    public T get(int index) {
        return list.get(index);
    }

    @Override
    public int size() {
        return list.size();
    }
}
