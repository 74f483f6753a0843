// Stand-in for osmdroid GpsMyLocationProvider (obfuscated org.osmdroid.e.a.a.a_2): device location via LocationManager.
package org.osmdroid.e.a.a;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class a_2 implements LocationListener {
    private final LocationManager locationManager;
    private d_2 consumer;
    private Location location;

    public a_2(Context context) { locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }

    synchronized boolean start(d_2 consumer) {
        boolean any = false;
        this.consumer = consumer;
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

    synchronized void stop() {
        consumer = null;
        locationManager.removeUpdates(this);
    }

    synchronized Location getLastKnownLocation() { return location; }

    @Override public void onLocationChanged(Location location) {
        d_2 c;
        synchronized (this) {
            this.location = location;
            c = consumer;
        }
        if (c != null) c.onLocationChanged(location);
    }
}
