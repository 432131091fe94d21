// Stand-in for the host app's read-only sparse array (host framework): a SparseArray copied from another, read by the callers only.
package com.yy.mobile.model.collection;

import android.util.SparseArray;

public class ReadOnlySparseArray<T> extends SparseArray<T> {

    public ReadOnlySparseArray(SparseArray<T> array) {
        super(array.size());
        for (int i = 0; i < array.size(); i++) {
            put(array.keyAt(i), array.valueAt(i));
        }
    }

    /** A plain copy that the caller may change. */
    public SparseArray<T> toSparseArray() {
        SparseArray<T> copy = new SparseArray<>(size());
        for (int i = 0; i < size(); i++) {
            copy.put(keyAt(i), valueAt(i));
        }
        return copy;
    }
}
