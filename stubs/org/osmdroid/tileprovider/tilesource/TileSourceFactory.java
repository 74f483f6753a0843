// Stand-in for osmdroid TileSourceFactory: MAPNIK, the default source, here with no URL.
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.ResourceProxy;

public final class TileSourceFactory {
    public static final XYTileSource MAPNIK = new XYTileSource("Mapnik", ResourceProxy.string.mapnik, 0, 18, 256, ".png", new String[0]);

    private TileSourceFactory() { }
}
