// Stand-in for mapsforge 0.5 org.mapsforge.core.model.LatLong: a geographic position (value class).
package org.mapsforge.core.model;

public class LatLong {
    public final double latitude, longitude;

    /**
     * No range check here; mapsforge's constructor rejects out-of-range coordinates.
     */
    public LatLong(double latitude, double longitude) { this.latitude = latitude; this.longitude = longitude; }

    @Override public boolean equals(Object o) {
        return o instanceof LatLong && ((LatLong) o).latitude == latitude && ((LatLong) o).longitude == longitude;
    }

    @Override public int hashCode() { return Double.valueOf(latitude).hashCode() * 31 + Double.valueOf(longitude).hashCode(); }

    @Override public String toString() { return "latitude=" + latitude + ", longitude=" + longitude; }
}
