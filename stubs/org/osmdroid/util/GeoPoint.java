// Stand-in for osmdroid's org.osmdroid.util.GeoPoint: latitude, longitude and an int altitude (the code carries a
// zoom level in it).
package org.osmdroid.util;

public class GeoPoint {
    /**
     * These fields are final and there are no setters, unlike osmdroid's GeoPoint, whose
     * coordinates can be changed after construction.
     */
    private final double latitude, longitude;
    private final int altitude;

    public GeoPoint(double latitude, double longitude) { this(latitude, longitude, 0); }

    public GeoPoint(double latitude, double longitude, int altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public int getAltitude() { return altitude; }

    @Override public boolean equals(Object o) {
        if (!(o instanceof GeoPoint)) return false;
        GeoPoint g = (GeoPoint) o;
        return g.latitude == latitude && g.longitude == longitude && g.altitude == altitude;
    }

    @Override public int hashCode() { return (Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode()) * 31 + altitude; }

    @Override public String toString() { return latitude + "," + longitude + "," + altitude; }
}
