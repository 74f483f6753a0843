// Stand-in for mapsforge 0.5 android MapView: a plain FrameLayout holding the Model, the layers, the scale bar
// and zoom control settings. Draws nothing; tap()/longPress() (also reached by touch) hand taps to the layers.
package org.mapsforge.map.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.LayerManager;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.model.Model;
import org.mapsforge.map.util.MapViewProjection;

public class MapView extends FrameLayout {
    private final Model model = new Model();
    private final LayerManager layerManager = new LayerManager(this);
    private final MapViewProjection projection = new MapViewProjection(this);
    private final MapScaleBar mapScaleBar = new MapScaleBar();
    private final MapZoomControls mapZoomControls = new MapZoomControls();
    private boolean builtInZoomControls = true, destroyed;
    private final GestureDetector gestures;

    public MapView(Context context) { this(context, null); }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }
            @Override public boolean onSingleTapConfirmed(MotionEvent e) { return tap(e.getX(), e.getY()); }
            @Override public void onLongPress(MotionEvent e) { longPress(e.getX(), e.getY()); }
        });
    }

    public Model getModel() { return model; }

    public LayerManager getLayerManager() { return layerManager; }

    public MapViewProjection getMapViewProjection() { return projection; }

    public MapScaleBar getMapScaleBar() { return mapScaleBar; }

    public MapZoomControls getMapZoomControls() { return mapZoomControls; }

    public void setBuiltInZoomControls(boolean show) { builtInZoomControls = show; }

    public boolean isBuiltInZoomControls() { return builtInZoomControls; }

    public void destroy() { destroyed = true; }

    public boolean isDestroyed() { return destroyed; }

    /** A tap at view pixel (x, y): offered to the layers from the top one down until one takes it. */
    public boolean tap(float x, float y) { return dispatch(x, y, false); }

    /** A long press at view pixel (x, y), offered like tap(). */
    public boolean longPress(float x, float y) { return dispatch(x, y, true); }

    private boolean dispatch(float x, float y, boolean longPress) {
        Point tapXY = new Point(x, y);
        LatLong tapLatLong = projection.fromPixels(x, y);
        Layers layers = layerManager.getLayers();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer;
            try { layer = layers.get(i); } catch (IndexOutOfBoundsException e) { continue; } // a layer removed by a handler
            LatLong position = layer.getPosition();
            Point layerXY = position == null ? null : projection.toPixels(position);
            if (longPress ? layer.onLongPress(tapLatLong, layerXY, tapXY) : layer.onTap(tapLatLong, layerXY, tapXY)) return true;
        }
        return false;
    }

    @Override public boolean onTouchEvent(MotionEvent event) { return gestures.onTouchEvent(event) || super.onTouchEvent(event); }

    /** The scale bar setting (no bar is drawn). */
    public static class MapScaleBar {
        private boolean visible;

        public void setVisible(boolean visible) { this.visible = visible; }

        public boolean isVisible() { return visible; }
    }

    /** The zoom control limits (no buttons are shown). */
    public static class MapZoomControls {
        private byte zoomLevelMin = 0, zoomLevelMax = 22;

        public void setZoomLevelMin(byte min) { zoomLevelMin = min; }

        public void setZoomLevelMax(byte max) { zoomLevelMax = max; }

        public byte getZoomLevelMin() { return zoomLevelMin; }

        public byte getZoomLevelMax() { return zoomLevelMax; }
    }
}
