// Stand-in for osmdroid MyLocationNewOverlay (obfuscated org.osmdroid.e.a.a.d_2): c() enable, d() disable,
// a() the last fix as a GeoPoint (null until one arrives). Draws nothing.
package org.osmdroid.e.a.a;

import android.content.Context;
import android.location.Location;

import org.osmdroid.e.a.Overlay;
import org.osmdroid.e.e;
import org.osmdroid.util.GeoPoint;

public class d_2 extends Overlay {
    private final a_2 provider;
    private final e mapView;
    private Location lastFix;
    private boolean enabled;

    public d_2(Context context, a_2 provider, e mapView) {
        super(context);
        this.provider = provider;
        this.mapView = mapView;
    }

    public synchronized boolean c() {
        if (enabled) provider.stop();
        enabled = provider.start(this);
        Location known = provider.getLastKnownLocation();
        if (known != null) lastFix = known;
        return enabled;
    }

    public synchronized void d() {
        provider.stop();
        enabled = false;
    }

    public synchronized GeoPoint a() { return lastFix == null ? null : new GeoPoint(lastFix.getLatitude(), lastFix.getLongitude()); }

    void onLocationChanged(Location location) {
        synchronized (this) { lastFix = location; }
        mapView.postInvalidate();
    }
}
