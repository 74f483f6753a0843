// Stand-in for Google Analytics v3 GoogleAnalytics under its obfuscated name ae.
package com.google.b.a.a;

import android.content.Context;

public class ae {
    private static final ae INSTANCE = new ae();

    /** getInstance */
    public static ae a(Context context) { return INSTANCE; }

    /** getTracker */
    public o a(String trackingId) { return new o(); }
}
