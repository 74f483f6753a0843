// Stand-in for Google Analytics v3 MapBuilder: builds a plain map of the event fields.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder b = new MapBuilder();
        b.map.put("category", category);
        b.map.put("action", action);
        b.map.put("label", label);
        if (value != null) b.map.put("value", value.toString());
        return b;
    }

    public Map<String, String> build() { return new HashMap<String, String>(map); }
}
