// Stand-in for mapsforge 0.5 AndroidResourceBitmap: the stand-in caches no resource bitmaps.
package org.mapsforge.map.android.graphics;

public final class AndroidResourceBitmap {
    private AndroidResourceBitmap() { }

    public static void clearResourceBitmaps() { }
}
