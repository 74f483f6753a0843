// Stand-in for the support-library v4 FragmentManager; hands on to the platform
// android.app.FragmentManager of the host activity.
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fm;

    public FragmentManager(android.app.FragmentManager fm) { this.fm = fm; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(fm.beginTransaction()); }
}
