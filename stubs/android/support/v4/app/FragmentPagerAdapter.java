// Stand-in for the support-library v4 FragmentPagerAdapter: each page is a fragment added into
// the pager's view, and removed when the pager drops the page.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fm;

    public FragmentPagerAdapter(FragmentManager fm) { this.fm = fm; }

    public abstract Fragment getItem(int position);
    public abstract int getCount();
    public CharSequence getPageTitle(int position) { return null; }

    public Object instantiateItem(ViewGroup container, int position) {
        Fragment f = getItem(position);
        fm.fm.beginTransaction().add(container.getId(), f.host).commitNowAllowingStateLoss();
        return f;
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        fm.fm.beginTransaction().remove(((Fragment) object).host).commitNowAllowingStateLoss();
    }
}
