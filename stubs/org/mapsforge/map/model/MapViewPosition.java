// Stand-in for mapsforge 0.5 MapViewPosition: keeps the map centre and zoom level.
package org.mapsforge.map.model;

import org.mapsforge.core.model.LatLong;

/**
 * Setters notify no observers here, unlike mapsforge's Observable MapViewPosition.
 */
public class MapViewPosition {
    private LatLong center = new LatLong(0, 0);
    private byte zoomLevel;

    public synchronized LatLong getCenter() { return center; }

    public synchronized void setCenter(LatLong center) { this.center = center; }

    public synchronized byte getZoomLevel() { return zoomLevel; }

    public synchronized void setZoomLevel(byte zoomLevel) {
        if (zoomLevel < 0) throw new IllegalArgumentException("zoomLevel must not be negative: " + zoomLevel);
        this.zoomLevel = zoomLevel;
    }
}
