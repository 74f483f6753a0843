// Stand-in for the appcompat-v7 AppCompatActivity: a platform Activity with the support action
// bar wrapper and the support fragment manager.
package android.support.v7.app;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    private ActionBar actionBar;
    private FragmentManager fragments;

    /** Never null: without a platform action bar (no-title theme) it only keeps its state. */
    public ActionBar getSupportActionBar() {
        if (actionBar == null) actionBar = new ActionBar(this);
        return actionBar;
    }

    public boolean supportRequestWindowFeature(int featureId) { return requestWindowFeature(featureId); }

    public FragmentManager getSupportFragmentManager() {
        if (fragments == null) fragments = new FragmentManager(getFragmentManager());
        return fragments;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Support fragments are not restored: each screen adds its fragments again in onCreate.
        outState.remove("android:fragments");
    }
}
