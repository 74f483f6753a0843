// Stand-in for the support-library v4 ViewPager: a vertical LinearLayout that shows the
// adapter's current page (one page at a time) below any PagerTabStrip child; no swiping.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ViewPager extends LinearLayout {
    private FragmentPagerAdapter adapter;
    private int current;
    private Object page;

    public ViewPager(Context context) { this(context, null); }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        drop();
        this.adapter = adapter;
        current = 0;
        // The first page is made on the next pass, unless setCurrentItem comes first.
        post(new Runnable() {
            public void run() { if (page == null) show(); }
        });
    }

    public void setCurrentItem(int item) {
        if (adapter == null) return;
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current && page != null) return;
        drop();
        current = item;
        show();
    }

    public int getCurrentItem() { return current; }

    private void show() {
        if (adapter == null || current >= adapter.getCount()) return;
        page = adapter.instantiateItem(this, current);
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof PagerTabStrip) ((PagerTabStrip) getChildAt(i)).setText(adapter.getPageTitle(current));
    }

    private void drop() {
        if (page != null) adapter.destroyItem(this, current, page);
        page = null;
    }
}
