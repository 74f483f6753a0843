package com.beldario.appid1427.map_module;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * The device position from the GPS and network providers. Updates start at once, so a position
 * known to the system is there right after construction; pause/stop end them, resume restarts them.
 */
public class CurrentLocationProvider implements LocationListener {
    final String tag;
    LocationManager locationManager;
    Location location;

    public CurrentLocationProvider(Context context, String tag) {
        this.tag = tag;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        resume();
    }

    public Location getLocation() {
        return getCurrentLocation();
    }

    /** The newest fix of the updates, or else the newest position the providers last knew. */
    public Location getCurrentLocation() {
        if (location == null && locationManager != null) {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                try {
                    Location last = locationManager.getLastKnownLocation(provider);
                    if (last != null && (location == null || last.getTime() > location.getTime()))
                        location = last;
                } catch (RuntimeException e) {
                    // no permission or no such provider
                }
            }
        }
        return location;
    }

    public void resume() {
        if (locationManager == null)
            return;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                locationManager.requestLocationUpdates(provider, 10000, 10, this);
            } catch (RuntimeException e) {
                Log.d("CurrentLocationProvider", tag + ": " + provider + " not available");
            }
        }
    }

    public void pause() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
    }

    public void stop() {
        pause();
    }

    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
