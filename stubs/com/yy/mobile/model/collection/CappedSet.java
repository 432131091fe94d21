// Stand-in for the host app's read-only set (host framework): a copy of a set, or with wrap=true a view of it.
package com.yy.mobile.model.collection;

import java.util.AbstractSet;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class CappedSet<T> extends AbstractSet<T> {
    private final Set<T> set;

    public CappedSet(Set<T> set) {
        this(set, false);
    }

    public CappedSet(Set<T> set, boolean wrap) {
        this.set = Collections.unmodifiableSet(wrap ? set : new HashSet<>(set));
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Override
    public Iterator<T> iterator() {
        return set.iterator();
    }

    @Override
    public int size() {
        return set.size();
    }
}
