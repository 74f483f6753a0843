// Stand-in for Google Analytics v3 MapBuilder under its obfuscated name ak.
package com.google.b.a.a;

import com.google.analytics.tracking.android.MapBuilder;

import java.util.Map;

public class ak {
    private final MapBuilder b;

    private ak(MapBuilder b) { this.b = b; }

    /** createEvent */
    public static ak a(String category, String action, String label, Long value) {
        return new ak(MapBuilder.createEvent(category, action, label, value));
    }

    /** build */
    public Map<String, String> a() { return b.build(); }
}
