// Stand-in for Google Analytics v3 EasyTracker. Sends nothing; the activity start and stop
// calls do nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker extends Tracker {
    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance(Context context) { return INSTANCE; }

    public void activityStart(Activity activity) {}

    public void activityStop(Activity activity) {}
}
