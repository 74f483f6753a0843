// Stand-in for the support-library v4 FragmentManager (obfuscated name z); hands on to the
// platform android.app.FragmentManager of the host activity.
package android.support.v4.app;

public class z {
    final android.app.FragmentManager fm;

    public z(android.app.FragmentManager fm) { this.fm = fm; }

    /** beginTransaction */
    public FragmentTransaction a() { return new FragmentTransaction(fm.beginTransaction()); }
}
