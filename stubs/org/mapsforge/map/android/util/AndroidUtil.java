// Stand-in for mapsforge 0.5 AndroidUtil: creates the (in-memory) tile cache.
package org.mapsforge.map.android.util;

import android.content.Context;

import org.mapsforge.map.layer.cache.TileCache;

public final class AndroidUtil {
    private AndroidUtil() { }

    public static TileCache createTileCache(Context c, String id, int tileSize, float screenRatio, double overdraw) {
        return new TileCache(id, tileSize);
    }
}
