// Stand-in for osmdroid MapView.LayoutParams (obfuscated org.osmdroid.e.f): size plus a geo position, alignment and offsets.
package org.osmdroid.e;

import android.view.ViewGroup;

import org.osmdroid.util.GeoPoint;

public class f extends ViewGroup.LayoutParams {
    public final GeoPoint geoPoint;
    public final int alignment, offsetX, offsetY;

    public f(int width, int height, GeoPoint geoPoint, int alignment, int offsetX, int offsetY) {
        super(width, height);
        this.geoPoint = geoPoint;
        this.alignment = alignment;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
