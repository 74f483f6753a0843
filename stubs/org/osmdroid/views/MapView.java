// Stand-in for osmdroid views.MapView: a plain ViewGroup keeping centre, zoom, zoom limits, tile source/provider and
// the overlays. Draws no tiles. getController(): its MapController (setZoom, setCenter; an inner class here, as it sets
// the view's own centre and zoom). LayoutParams: a child's size plus a geo position, alignment and offsets.
// tap()/longPress() (also reached by touch) offer a tap to the overlays, top one first; toPixels/fromPixels are
// Web Mercator at the current centre and zoom.
package org.osmdroid.views;

import android.content.Context;
import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.overlay.Overlay;

public class MapView extends ViewGroup {
    private static final double MAX_LATITUDE = 85.05112878;
    private final int tileSize;
    private final MapTileProviderArray tileProvider;
    private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
    private final MapController controller = new MapController();
    private final GestureDetector gestures;
    private double latitude, longitude;
    private int zoom;
    private Integer maxZoom;
    private boolean builtInZoomControls, multiTouchControls, useDataConnection = true;

    /**
     * The resource proxy is ignored.
     */
    public MapView(Context context, int tileSize, ResourceProxy resourceProxy, MapTileProviderArray tileProvider) {
        super(context);
        this.tileSize = tileSize;
        this.tileProvider = tileProvider != null ? tileProvider : new MapTileProviderArray(TileSourceFactory.MAPNIK, null, new MapTileModuleProviderBase[0]);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent ev) { return true; }
            @Override public boolean onSingleTapConfirmed(MotionEvent ev) { return dispatch(ev, false); }
            @Override public void onLongPress(MotionEvent ev) { dispatch(ev, true); }
        });
    }

    public class MapController {
        /** Kept within the zoom limits; returns the zoom set. */
        public int setZoom(int zoomLevel) {
            zoom = Math.max(tileProvider.getTileSource().minimumZoomLevel, Math.min(getMaxZoomLevel(), zoomLevel));
            invalidate();
            return zoom;
        }

        public void setCenter(GeoPoint point) {
            latitude = point.getLatitude();
            longitude = point.getLongitude();
            invalidate();
        }
    }

    public MapController getController() { return controller; }

    public GeoPoint getMapCenter() { return new GeoPoint(latitude, longitude); }

    public int getZoomLevel() { return zoom; }

    public List<Overlay> getOverlays() { return overlays; }

    public MapTileProviderArray getTileProvider() { return tileProvider; }

    public void setTileSource(XYTileSource source) {
        tileProvider.setTileSource(source);
        controller.setZoom(zoom);
    }

    public void setMaxZoomLevel(int maxZoomLevel) { maxZoom = maxZoomLevel; }

    public int getMaxZoomLevel() { return maxZoom != null ? maxZoom : tileProvider.getTileSource().maximumZoomLevel; }

    /**
     * These flags are only stored: no zoom buttons appear and no pinch zoom is handled, unlike
     * osmdroid.
     */
    public void setBuiltInZoomControls(boolean on) { builtInZoomControls = on; }

    public void setMultiTouchControls(boolean on) { multiTouchControls = on; }

    /**
     * Kept in the view only; osmdroid hands this flag to the tile provider.
     */
    public void setUseDataConnection(boolean on) { useDataConnection = on; }

    public boolean isBuiltInZoomControls() { return builtInZoomControls; }

    public boolean isMultiTouchControls() { return multiTouchControls; }

    public boolean useDataConnection() { return useDataConnection; }

    private double mapSize() { return (double) tileSize * (1L << zoom); }

    private static double pixelX(double lon, double size) { return (lon + 180) / 360 * size; }

    private static double pixelY(double lat, double size) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
    }

    /** The view pixel of a point. */
    public Point toPixels(GeoPoint p) {
        double size = mapSize();
        return new Point((int) Math.round(pixelX(p.getLongitude(), size) - pixelX(longitude, size) + getWidth() / 2.0),
                (int) Math.round(pixelY(p.getLatitude(), size) - pixelY(latitude, size) + getHeight() / 2.0));
    }

    /** The point under view pixel (x, y). */
    public GeoPoint fromPixels(int x, int y) {
        double size = mapSize();
        double mx = pixelX(longitude, size) - getWidth() / 2.0 + x, my = pixelY(latitude, size) - getHeight() / 2.0 + y;
        return new GeoPoint(90 - 360 * Math.atan(Math.exp(-(0.5 - my / size) * 2 * Math.PI)) / Math.PI, mx / size * 360 - 180);
    }

    /** A tap at view pixel (x, y), offered to the overlays from the top one down until one takes it. */
    public boolean tap(float x, float y) { return dispatchAt(x, y, false); }

    public boolean longPress(float x, float y) { return dispatchAt(x, y, true); }

    private boolean dispatchAt(float x, float y, boolean longPress) {
        MotionEvent ev = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
        try { return dispatch(ev, longPress); } finally { ev.recycle(); }
    }

    private boolean dispatch(MotionEvent ev, boolean longPress) {
        Object[] all = overlays.toArray();
        for (int n = all.length - 1; n >= 0; n--) {
            Overlay o = (Overlay) all[n];
            if (longPress ? o.onLongPress(ev, this) : o.onSingleTapConfirmed(ev, this)) return true;
        }
        return false;
    }

    /**
     * Only taps and long presses are handled; dragging, flinging and pinching don't move the map
     * here, unlike osmdroid.
     */
    @Override public boolean onTouchEvent(MotionEvent ev) { return gestures.onTouchEvent(ev) || super.onTouchEvent(ev); }

    /**
     * Children are not placed; osmdroid positions each at its LayoutParams geo point.
     */
    @Override protected void onLayout(boolean changed, int l, int t, int r, int b) { }

    /**
     * Only the tile provider is detached; osmdroid also detaches the overlays.
     */
    @Override protected void onDetachedFromWindow() {
        tileProvider.detach();
        super.onDetachedFromWindow();
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final GeoPoint geoPoint;
        public final int alignment, offsetX, offsetY;

        public LayoutParams(int width, int height, GeoPoint geoPoint, int alignment, int offsetX, int offsetY) {
            super(width, height);
            this.geoPoint = geoPoint;
            this.alignment = alignment;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
}
