// Stand-in for Google Maps v2 MapView: a plain FrameLayout holding one GoogleMap, made in onCreate. Draws nothing.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private GoogleMap map;

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onCreate(Bundle savedInstanceState) { if (map == null) map = new GoogleMap(getContext()); }

    /** The map, or null before onCreate. */
    public GoogleMap getMap() { return map; }

    public void onResume() { }

    public void onPause() { }

    public void onLowMemory() { }

    /** Stops the map's location updates. */
    public void onDestroy() { if (map != null) map.setMyLocationEnabled(false); }
}
