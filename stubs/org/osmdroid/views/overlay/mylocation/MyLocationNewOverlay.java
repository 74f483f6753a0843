// Stand-in for osmdroid MyLocationNewOverlay: enableMyLocation, disableMyLocation, getMyLocation (the last fix as a
// GeoPoint, null until one arrives). Draws nothing.
package org.osmdroid.views.overlay.mylocation;

import android.content.Context;
import android.location.Location;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Holds the newest fix from its provider for getMyLocation, and asks the map to redraw when one
 * arrives.
 */
public class MyLocationNewOverlay extends Overlay {
    private final GpsMyLocationProvider provider;
    private final MapView mapView;
    private Location lastFix;
    private boolean enabled;

    public MyLocationNewOverlay(Context context, GpsMyLocationProvider provider, MapView mapView) {
        super(context);
        this.provider = provider;
        this.mapView = mapView;
    }

    public synchronized boolean enableMyLocation() {
        if (enabled) provider.stopLocationProvider();
        enabled = provider.startLocationProvider(this);
        Location known = provider.getLastKnownLocation();
        if (known != null) lastFix = known;
        return enabled;
    }

    public synchronized void disableMyLocation() {
        provider.stopLocationProvider();
        enabled = false;
    }

    public synchronized GeoPoint getMyLocation() { return lastFix == null ? null : new GeoPoint(lastFix.getLatitude(), lastFix.getLongitude()); }

    void onLocationChanged(Location location) {
        synchronized (this) { lastFix = location; }
        mapView.postInvalidate();
    }
}
