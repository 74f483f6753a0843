// Stand-in for mapsforge 0.5 TileCache: an in-memory cache; the stand-in renders no tiles, so it stays empty.
package org.mapsforge.map.layer.cache;

public class TileCache {
    public final String id;
    public final int tileSize;
    private boolean destroyed;

    public TileCache(String id, int tileSize) { this.id = id; this.tileSize = tileSize; }

    public void destroy() { destroyed = true; }

    public boolean isDestroyed() { return destroyed; }
}
