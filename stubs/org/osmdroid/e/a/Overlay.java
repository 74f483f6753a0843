// Stand-in for osmdroid's Overlay base (package org.osmdroid.e.a = views.overlay; its obfuscated class name is never
// written in the code): what MapView.getOverlays() holds. Taps reach it through the map view (e.tap / e.longPress).
package org.osmdroid.e.a;

import android.content.Context;
import android.view.MotionEvent;

public class Overlay {
    public Overlay() { }

    public Overlay(Context context) { }

    public boolean onSingleTapConfirmed(MotionEvent event, org.osmdroid.e.e mapView) { return false; }

    public boolean onLongPress(MotionEvent event, org.osmdroid.e.e mapView) { return false; }
}
