// Stand-in for mapsforge 0.5 org.mapsforge.core.graphics.Bitmap: a sized bitmap with a reference count (no pixels).
package org.mapsforge.core.graphics;

public class Bitmap {
    private final int width, height;
    private int refCount = 1;

    public Bitmap(int width, int height) {
        if (width <= 0 || height <= 0) throw new IllegalArgumentException("width and height must be > 0: " + width + "x" + height);
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public synchronized void incrementRefCount() { refCount++; }

    public synchronized void decrementRefCount() { if (refCount > 0) refCount--; }

    /** References still held; 0 means released. */
    public synchronized int getRefCount() { return refCount; }
}
