// Stand-in for the support-library v4 FragmentPagerAdapter (obfuscated name ad): each page is
// a fragment added into the pager's view, and removed when the pager drops the page.
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class ad {
    private final FragmentManager fm;

    public ad(FragmentManager fm) { this.fm = fm; }

    /** getItem */
    public abstract Fragment a(int position);
    /** getCount */
    public abstract int b();
    /** getPageTitle */
    public CharSequence b(int position) { return null; }

    /** instantiateItem */
    public Object a(ViewGroup container, int position) {
        Fragment f = a(position);
        fm.fm.beginTransaction().add(container.getId(), f.host).commitNowAllowingStateLoss();
        return f;
    }

    /** destroyItem */
    public void a(ViewGroup container, int position, Object object) {
        fm.fm.beginTransaction().remove(((Fragment) object).host).commitNowAllowingStateLoss();
    }
}
