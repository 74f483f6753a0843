// Stand-in for the support-library v4 ActionBarDrawerToggle; the code only declares a field of
// this type and never creates one.
package android.support.v4.app;

import android.view.MenuItem;

public class ActionBarDrawerToggle {
    public boolean onOptionsItemSelected(MenuItem item) { return false; }
}
