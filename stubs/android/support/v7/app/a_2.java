// Stand-in for the appcompat-v7 ActionBar under its obfuscated name a_2 (what
// getSupportActionBar returns); see ActionBar.
package android.support.v7.app;

import android.app.Activity;

public class a_2 extends ActionBar {
    a_2(Activity activity) { super(activity); }
}
