// Stand-in for Google Analytics v3 EasyTracker under its obfuscated name o. Sends nothing.
// No instance a(Activity) on purpose: o.a(this).a(this) binds to the static a(Context).
package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;

import java.util.Map;

public class o extends Tracker {
    /** getInstance */
    public static o a(Context context) { return EasyTracker.getInstance(context); }

    /** send */
    public void a(Map<String, String> hit) { send(hit); }

    /** activityStop */
    public void b(Activity activity) {}
}
