// Stand-in for the host's fragment pager adapter (kept in the support package): a FragmentPagerAdapter that remembers the page in front.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FixedPageFragmentAdapter extends FragmentPagerAdapter {
    private Object currentItem;

    public FixedPageFragmentAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        currentItem = object;
    }

    /** The fragment the pager shows now, or null before the first layout. */
    public Object getCurrentItem() {
        return currentItem;
    }
}
