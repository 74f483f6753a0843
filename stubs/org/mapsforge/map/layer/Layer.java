// Stand-in for mapsforge 0.5 Layer: base of what a MapView holds; taps and long presses come from MapView.tap/longPress.
package org.mapsforge.map.layer;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;

public abstract class Layer {
    /** Where the layer sits on the map, or null when it has no single position. */
    public LatLong getPosition() { return null; }

    public boolean onTap(LatLong tapLatLong, Point layerXY, Point tapXY) { return false; }

    public boolean onLongPress(LatLong tapLatLong, Point layerXY, Point tapXY) { return false; }

    public void onDestroy() { }
}
