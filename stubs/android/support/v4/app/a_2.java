// Stand-in for the support-library v4 ActionBarDrawerToggle (obfuscated name a_2); the code
// only declares a field of this type and never creates one.
package android.support.v4.app;

import android.view.MenuItem;

public class a_2 {
    /** onOptionsItemSelected */
    public boolean a(MenuItem item) { return false; }
}
