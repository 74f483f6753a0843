// Stand-in for osmdroid MapTileProviderArray: a tile source and its module providers.
// The stand-in draws no tiles, so it caches none.
package org.osmdroid.tileprovider;

import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class MapTileProviderArray {
    private XYTileSource tileSource;
    private final MapTileModuleProviderBase[] providers;

    public MapTileProviderArray(XYTileSource tileSource, SimpleRegisterReceiver registerReceiver, MapTileModuleProviderBase[] providers) {
        this.tileSource = tileSource;
        this.providers = providers.clone();
    }

    public XYTileSource getTileSource() { return tileSource; }

    public void setTileSource(XYTileSource tileSource) { this.tileSource = tileSource; }

    /** Nothing is cached by the stand-in. */
    public void clearTileCache() { }

    public void detach() { for (MapTileModuleProviderBase p : providers) p.detach(); }
}
