// Stand-in for the support-library v4 FragmentTransaction (the code never names its class);
// hands on to a platform android.app.FragmentTransaction.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction t;

    FragmentTransaction(android.app.FragmentTransaction t) { this.t = t; }

    /** Adds the fragment's view into the view with id containerViewId. */
    public FragmentTransaction add(int containerViewId, Fragment f) { t.add(containerViewId, f.host); return this; }
    public FragmentTransaction replace(int containerViewId, Fragment f) { t.replace(containerViewId, f.host); return this; }

    public FragmentTransaction remove(Fragment f) { t.remove(f.host); return this; }

    /** Allows state loss so a removal from onDestroyView does not throw. */
    public int commit() { return t.commitAllowingStateLoss(); }
}
