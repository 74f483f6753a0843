// Stand-in for mapsforge 0.5 MyLocationOverlay: follows the device location through LocationManager; draws nothing.
package org.mapsforge.map.android.layer;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.model.MapViewPosition;

public class MyLocationOverlay extends Layer implements LocationListener {
    private final LocationManager locationManager;
    private final MapViewPosition mapViewPosition;
    private Location lastLocation;
    private boolean snapToLocation, centerAtNextFix, enabled;

    /**
     * The bitmap is ignored and nothing is drawn; mapsforge's overlay shows it at the location.
     */
    public MyLocationOverlay(Context context, MapViewPosition mapViewPosition, Bitmap bitmap) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mapViewPosition = mapViewPosition;
    }

    /** Listens to every enabled provider; false when none could be used. */
    public synchronized boolean enableMyLocation(boolean centerAtFirstFix) {
        disableMyLocation();
        centerAtNextFix = centerAtFirstFix;
        for (String provider : locationManager.getProviders(true)) {
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
                enabled = true;
            } catch (SecurityException e) {
                // no location permission: this provider gives nothing
            }
        }
        return enabled;
    }

    public synchronized void disableMyLocation() {
        if (enabled) locationManager.removeUpdates(this);
        enabled = false;
    }

    public synchronized boolean isMyLocationEnabled() { return enabled; }

    public synchronized Location getLastLocation() { return lastLocation; }

    public synchronized void setSnapToLocationEnabled(boolean snap) { snapToLocation = snap; }

    @Override public synchronized LatLong getPosition() {
        return lastLocation == null ? null : new LatLong(lastLocation.getLatitude(), lastLocation.getLongitude());
    }

    /**
     * Only stores the fix and recentres; mapsforge also moves its marker and circle and redraws.
     */
    @Override public synchronized void onLocationChanged(Location location) {
        lastLocation = location;
        if (centerAtNextFix || snapToLocation) {
            centerAtNextFix = false;
            mapViewPosition.setCenter(new LatLong(location.getLatitude(), location.getLongitude()));
        }
    }

    @Override public void onDestroy() { disableMyLocation(); }
}
