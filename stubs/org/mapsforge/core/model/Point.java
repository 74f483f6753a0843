// Stand-in for mapsforge 0.5 org.mapsforge.core.model.Point: a pixel position (value class).
package org.mapsforge.core.model;

public class Point {
    public final double x, y;

    public Point(double x, double y) { this.x = x; this.y = y; }

    @Override public boolean equals(Object o) { return o instanceof Point && ((Point) o).x == x && ((Point) o).y == y; }

    @Override public int hashCode() { return Double.valueOf(x).hashCode() * 31 + Double.valueOf(y).hashCode(); }

    @Override public String toString() { return "x=" + x + ", y=" + y; }
}
