// Stand-in for osmdroid MapTileFileArchiveProvider: tiles from opened archives.
package org.osmdroid.tileprovider.modules;

import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class MapTileFileArchiveProvider extends MapTileModuleProviderBase {
    final XYTileSource tileSource;
    private final IArchiveFile[] archives;

    /**
     * The receiver is ignored and no tiles are read from the archives.
     */
    public MapTileFileArchiveProvider(SimpleRegisterReceiver registerReceiver, XYTileSource tileSource, IArchiveFile[] archives) {
        this.tileSource = tileSource;
        this.archives = archives.clone();
    }

    @Override public void detach() { for (IArchiveFile a : archives) if (a != null) a.close(); }
}
