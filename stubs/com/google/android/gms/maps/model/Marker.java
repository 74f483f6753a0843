// Stand-in for Google Maps v2 Marker: keeps position and icon (compared by identity, as the code keys a HashMap on it).
package com.google.android.gms.maps.model;

public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;

    public Marker(LatLng position, BitmapDescriptor icon) { this.position = position; this.icon = icon; }

    public LatLng getPosition() { return position; }

    public void setPosition(LatLng position) { this.position = position; }

    public BitmapDescriptor getIcon() { return icon; }

    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
}
