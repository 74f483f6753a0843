// Stand-in for the appcompat-v7 ActionBarDrawerToggle: the home button opens and closes the
// start drawer; keeps the burger-to-arrow position (0 closed .. 1 open).
package android.support.v7.app;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    final Activity activity;
    final DrawerLayout drawer;
    float position;

    /**
     * The open and close description resources are ignored here; the support class uses them for
     * accessibility announcements.
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawer, int openRes, int closeRes) {
        this.activity = activity;
        this.drawer = drawer;
    }

    public void syncState() { position = drawer.isDrawerOpen(Gravity.START) ? 1f : 0f; }

    public void onConfigurationChanged(Configuration c) { syncState(); }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null || item.getItemId() != android.R.id.home) return false;
        if (drawer.isDrawerOpen(Gravity.START)) drawer.closeDrawer(Gravity.START);
        else drawer.openDrawer(Gravity.START);
        return true;
    }

    /** Sets the burger (0) to arrow (1) position. */
    public void onDrawerSlide(View v, float slideOffset) { position = slideOffset; }
    @Override public void onDrawerOpened(View v) { position = 1f; }
    @Override public void onDrawerClosed(View v) { position = 0f; }
}
