// Stand-in for Google Analytics v3 EasyTracker; extends the obfuscated name o so it can be
// passed where the code takes an o. Sends nothing.
package com.google.analytics.tracking.android;

import android.content.Context;

public class EasyTracker extends com.google.b.a.a.o {
    private static final EasyTracker INSTANCE = new EasyTracker();

    public static EasyTracker getInstance(Context context) { return INSTANCE; }
}
