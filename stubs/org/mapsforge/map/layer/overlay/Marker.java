// Stand-in for mapsforge 0.5 overlay Marker: a bitmap at a position with pixel offsets; draws nothing.
package org.mapsforge.map.layer.overlay;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;

public class Marker extends Layer {
    private LatLong latLong;
    private Bitmap bitmap;
    private final int horizontalOffset, verticalOffset;

    public Marker(LatLong latLong, Bitmap bitmap, int horizontalOffset, int verticalOffset) {
        this.latLong = latLong;
        this.bitmap = bitmap;
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    public synchronized Bitmap getBitmap() { return bitmap; }

    public synchronized void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }

    public synchronized LatLong getLatLong() { return latLong; }

    @Override public synchronized LatLong getPosition() { return latLong; }

    /** Whether point falls on the bitmap drawn centred on center, shifted by the offsets. */
    public synchronized boolean contains(Point center, Point point) {
        if (bitmap == null || center == null || point == null) return false;
        double left = center.x - bitmap.getWidth() / 2.0 + horizontalOffset;
        double top = center.y - bitmap.getHeight() / 2.0 + verticalOffset;
        return point.x >= left && point.x <= left + bitmap.getWidth() && point.y >= top && point.y <= top + bitmap.getHeight();
    }

    /** Releases the marker's reference to its bitmap. */
    @Override public synchronized void onDestroy() { if (bitmap != null) bitmap.decrementRefCount(); }
}
