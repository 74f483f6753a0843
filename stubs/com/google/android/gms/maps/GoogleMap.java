// Stand-in for Google Maps v2 GoogleMap: keeps markers, camera, map type, traffic and my-location flags, UI settings
// and listeners; draws nothing. My location comes from LocationManager while enabled. The perform*() methods stand in
// for the user's taps and call the listeners the way the map does.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0, MAP_TYPE_NORMAL = 1, MAP_TYPE_SATELLITE = 2, MAP_TYPE_TERRAIN = 3, MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener { void onMapClick(LatLng point); }

    public interface OnMapLongClickListener { void onMapLongClick(LatLng point); }

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    public interface OnMyLocationButtonClickListener { boolean onMyLocationButtonClick(); }

    private final LocationManager locationManager;
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean trafficEnabled, myLocationEnabled;
    private Location myLocation;
    private OnMapClickListener mapClick;
    private OnMapLongClickListener mapLongClick;
    private OnMarkerClickListener markerClick;
    private OnMyLocationChangeListener myLocationChange;
    private OnMyLocationButtonClickListener myLocationButtonClick;
    private final LocationListener locationListener = new LocationListener() {
        @Override public void onLocationChanged(Location location) {
            OnMyLocationChangeListener l;
            synchronized (GoogleMap.this) {
                myLocation = location;
                l = myLocationChange;
            }
            if (l != null) l.onMyLocationChange(location);
        }
    };

    GoogleMap(Context context) { locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE); }

    public synchronized Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.getPosition(), options.getIcon());
        markers.add(marker);
        return marker;
    }

    /** The markers on the map, oldest first. */
    public synchronized List<Marker> getMarkers() { return Collections.unmodifiableList(new ArrayList<Marker>(markers)); }

    public synchronized void clear() { markers.clear(); }

    public synchronized CameraPosition getCameraPosition() { return camera; }

    public synchronized void moveCamera(CameraUpdate update) { camera = new CameraPosition(update.target, update.zoom); }

    public UiSettings getUiSettings() { return uiSettings; }

    public synchronized int getMapType() { return mapType; }

    public synchronized void setMapType(int type) { mapType = type; }

    public synchronized boolean isTrafficEnabled() { return trafficEnabled; }

    public synchronized void setTrafficEnabled(boolean on) { trafficEnabled = on; }

    public synchronized boolean isMyLocationEnabled() { return myLocationEnabled; }

    /** Starts or stops following the device location (every enabled provider). */
    public synchronized void setMyLocationEnabled(boolean on) {
        locationManager.removeUpdates(locationListener);
        myLocationEnabled = on;
        if (!on) return;
        for (String provider : locationManager.getProviders(true)) {
            try {
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
            } catch (SecurityException e) {
                // no location permission: this provider gives nothing
            }
        }
    }

    /** The last location while my-location is enabled, else null. */
    public synchronized Location getMyLocation() { return myLocationEnabled ? myLocation : null; }

    public synchronized void setOnMapClickListener(OnMapClickListener l) { mapClick = l; }

    public synchronized void setOnMapLongClickListener(OnMapLongClickListener l) { mapLongClick = l; }

    public synchronized void setOnMarkerClickListener(OnMarkerClickListener l) { markerClick = l; }

    public synchronized void setOnMyLocationChangeListener(OnMyLocationChangeListener l) { myLocationChange = l; }

    public synchronized void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener l) { myLocationButtonClick = l; }

    /** A tap on the map (not on a marker). */
    public void performMapClick(LatLng point) {
        OnMapClickListener l;
        synchronized (this) { l = mapClick; }
        if (l != null) l.onMapClick(point);
    }

    public void performMapLongClick(LatLng point) {
        OnMapLongClickListener l;
        synchronized (this) { l = mapLongClick; }
        if (l != null) l.onMapLongClick(point);
    }

    /** A tap on a marker: unless the listener consumes it, the camera centres on the marker. */
    public boolean performMarkerClick(Marker marker) {
        OnMarkerClickListener l;
        synchronized (this) { l = markerClick; }
        boolean consumed = l != null && l.onMarkerClick(marker);
        if (!consumed) synchronized (this) { camera = new CameraPosition(marker.getPosition(), camera.zoom); }
        return consumed;
    }

    /** A tap on the my-location button: unless the listener consumes it, the camera centres on my location if known. */
    public boolean performMyLocationButtonClick() {
        OnMyLocationButtonClickListener l;
        synchronized (this) { l = myLocationButtonClick; }
        boolean consumed = l != null && l.onMyLocationButtonClick();
        Location here = getMyLocation();
        if (!consumed && here != null)
            synchronized (this) { camera = new CameraPosition(new LatLng(here.getLatitude(), here.getLongitude()), camera.zoom); }
        return consumed;
    }
}
