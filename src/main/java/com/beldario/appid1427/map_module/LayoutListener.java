/*
 * Positions the map once, on the map view's next global layout, using the last centre and zoom
 * that refreshMarkers passes in. A saved latitude, longitude and zoom that are all non-zero are
 * applied directly. Otherwise the map fits the activity's items, or is centred from preferences
 * when there are none. Every path removes the listener, so it runs only once.
 */
package com.beldario.appid1427.map_module;

import android.view.ViewTreeObserver;

import com.beldario.appid1427.map_module.route.FavoriteRouteMapActivity;

import org.osmdroid.util.GeoPoint;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final double latitude;
    final double longitude;
    final int zoom;
    final MapOsmDroidFragment fragment;

    LayoutListener(MapOsmDroidFragment mapFragment, double latitude, double longitude, int zoom) {
        this.fragment = mapFragment;
        this.latitude = latitude;
        this.longitude = longitude;
        this.zoom = zoom;

    }

    public void onGlobalLayout() {


        if (fragment.mapActivity instanceof FavoriteRouteMapActivity &&
                (latitude != 0 && longitude != 0 && zoom != 0)) {
            fragment.mapView.getController().setZoom(zoom);
            fragment.mapView.getController().setCenter(new GeoPoint(latitude, longitude));
            fragment.removeLayoutListener(this);
            return;
        }
        // A zero in any of the three means no saved state. For example, latitude 0 with longitude
        // 30 falls through to the marker check.
        if (latitude != 0 && longitude != 0 && zoom != 0) {
            fragment.mapView.getController().setZoom(zoom);
            fragment.mapView.getController().setCenter(new GeoPoint(latitude, longitude));
        } else if (fragment.mapActivity != null && fragment.mapActivity.mapItems.size() > 0)
            fragment.zoomToMarkers();
        else
            fragment.centerMap();
        fragment.removeLayoutListener(this);
    }
}
