// Stand-in for mapsforge 0.5 MapViewProjection: view pixels <-> lat/lon, Web Mercator at the view's centre and zoom.
package org.mapsforge.map.util;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.model.MapViewPosition;

/**
 * Both conversions compute even while the view has zero width or height, where mapsforge's
 * projection returns null.
 */
public class MapViewProjection {
    private static final double MAX_LATITUDE = 85.05112877980659;
    private final MapView mapView;

    public MapViewProjection(MapView mapView) { this.mapView = mapView; }

    private double mapSize() {
        return (double) mapView.getModel().displayModel.getTileSize() * (1L << mapView.getModel().mapViewPosition.getZoomLevel());
    }

    private static double pixelX(double longitude, double mapSize) { return (longitude + 180) / 360 * mapSize; }

    private static double pixelY(double latitude, double mapSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * mapSize;
    }

    /** The lat/lon under the view pixel (x, y). */
    public LatLong fromPixels(double x, double y) {
        MapViewPosition p = mapView.getModel().mapViewPosition;
        double size = mapSize();
        LatLong c = p.getCenter();
        double mx = pixelX(c.longitude, size) - mapView.getWidth() / 2.0 + x;
        double my = pixelY(c.latitude, size) - mapView.getHeight() / 2.0 + y;
        double lat = 90 - 360 * Math.atan(Math.exp(-(0.5 - my / size) * 2 * Math.PI)) / Math.PI;
        return new LatLong(lat, mx / size * 360 - 180);
    }

    /** The view pixel of a lat/lon. */
    public Point toPixels(LatLong latLong) {
        double size = mapSize();
        LatLong c = mapView.getModel().mapViewPosition.getCenter();
        return new Point(pixelX(latLong.longitude, size) - pixelX(c.longitude, size) + mapView.getWidth() / 2.0,
                pixelY(latLong.latitude, size) - pixelY(c.latitude, size) + mapView.getHeight() / 2.0);
    }
}
