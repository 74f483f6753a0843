// Stand-in for osmdroid GpsMyLocationProvider: device location via LocationManager.
package org.osmdroid.views.overlay.mylocation;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * Passes LocationManager fixes to one overlay, keeping the latest.
 */
public class GpsMyLocationProvider implements LocationListener {
    private final LocationManager locationManager;
    private MyLocationNewOverlay consumer;
    private Location location;

    public GpsMyLocationProvider(Context context) { locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }

    synchronized boolean startLocationProvider(MyLocationNewOverlay consumer) {
        boolean any = false;
        this.consumer = consumer;
        // Every enabled provider, unlike osmdroid, which listens only to its GPS and network
        // sources.
        for (String provider : locationManager.getProviders(true)) {
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                any = true;
            } catch (SecurityException e) {
                // no location permission: this provider gives nothing
            }
        }
        return any;
    }

    synchronized void stopLocationProvider() {
        consumer = null;
        locationManager.removeUpdates(this);
    }

    synchronized Location getLastKnownLocation() { return location; }

    @Override public void onLocationChanged(Location location) {
        MyLocationNewOverlay c;
        synchronized (this) {
            this.location = location;
            c = consumer;
        }
        if (c != null) c.onLocationChanged(location);
    }
}
