/*
 * Holds one place's position, icon and anchor for the raster map and turns a confirmed single tap
 * on the icon into selection of that place. hit() computes the icon's screen rectangle, and
 * PositionOverlay also calls it to tell marker taps from map taps. Selection goes through
 * fragment.selectedMarker, which all markers of one fragment share, so only one marker carries the
 * selected icon at a time.
 */
package com.beldario.appid1427.map_module;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.beldario.appid1427.R;

import java.util.HashMap;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * A place on the raster map: its icon anchored at the point; a tap selects it and opens its
 * info panel.
 */
public class MarkerOverlay extends Overlay {
    final HashMap<String, String> item;
    final MapOsmDroidFragment fragment;
    GeoPoint position;
    Drawable icon;
    /**
     * Fractions of the icon's width and height; left at 0, 0, the icon's top-left corner sits on
     * the point.
     */
    float anchorU, anchorV;

    public MarkerOverlay(MapView mapView, HashMap<String, String> item, MapOsmDroidFragment fragment) {
        super(mapView.getContext());
        this.item = item;
        this.fragment = fragment;
    }

    public void setPosition(GeoPoint position) {
        this.position = position;
    }

    public void setAnchor(float u, float v) {
        anchorU = u;
        anchorV = v;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    /** Whether the event lies on the icon. */
    boolean hit(MotionEvent event, MapView mapView) {
        if (position == null || icon == null)
            return false;
        Point p = mapView.toPixels(position);
        // With the point at pixel (200, 300), a 40x60 icon and anchor (0.5, 1), left is 180 and
        // top is 240, so taps from 180 to 220 and from 240 to 300 hit, edges included.
        float left = p.x - anchorU * icon.getIntrinsicWidth(), top = p.y - anchorV * icon.getIntrinsicHeight();
        return event.getX() >= left && event.getX() <= left + icon.getIntrinsicWidth()
                && event.getY() >= top && event.getY() <= top + icon.getIntrinsicHeight();
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapView mapView) {
        // False lets the tap go on to the other overlays.
        if (!hit(event, mapView))
            return false;
        selectMarker(this, mapView);
        return true;
    }

    /**
     * The marker gets the selected icon, the one selected before gets its own icon back.
     */
    public void selectMarker(MarkerOverlay marker, MapView mapView) {
        MarkerOverlay previous = fragment.selectedMarker;
        // Re-tapping the selected marker keeps its selected icon instead of restoring the normal
        // one.
        if (previous != null && previous != marker)
            previous.setIcon(fragment.iconProvider.getMarkerIcon(previous.item));
        marker.setIcon(mapView.getContext().getResources().getDrawable(R.drawable.ic_point_selected_osm_droid));
        fragment.selectedMarker = marker;
        fragment.mapActivity.initMap(marker.item, fragment.mapLayout, mapView, null);
        mapView.invalidate();
    }
}
