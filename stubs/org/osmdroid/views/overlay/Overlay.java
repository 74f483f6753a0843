// Stand-in for osmdroid's views.overlay.Overlay base: what MapView.getOverlays() holds. Taps reach it through the map
// view (MapView.tap / MapView.longPress).
package org.osmdroid.views.overlay;

import android.content.Context;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;

public class Overlay {
    public Overlay() { }

    public Overlay(Context context) { }

    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) { return false; }

    public boolean onLongPress(MotionEvent event, MapView mapView) { return false; }
}
