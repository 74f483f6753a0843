// Stand-in for the appcompat-v7 ActionBarDrawerToggle under its obfuscated name m.
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.MenuItem;
import android.view.View;

public class m extends ActionBarDrawerToggle {
    public m(Activity activity, DrawerLayout drawer, int openRes, int closeRes) { super(activity, drawer, openRes, closeRes); }

    /** onConfigurationChanged */
    public void a(Configuration c) { onConfigurationChanged(c); }
    /** onOptionsItemSelected */
    public boolean a(MenuItem item) { return onOptionsItemSelected(item); }
    /** Sets the burger (0) to arrow (1) position. */
    public void a(float p) { position = p; }
    /** onDrawerOpened (arrow) */
    public void a(View v) { onDrawerOpened(v); }
    /** onDrawerClosed (burger) */
    public void b(View v) { onDrawerClosed(v); }
}
