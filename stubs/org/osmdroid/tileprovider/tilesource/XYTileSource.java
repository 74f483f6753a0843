// Stand-in for osmdroid XYTileSource: a tile source's name, zoom range, tile size and file ending.
package org.osmdroid.tileprovider.tilesource;

import org.osmdroid.ResourceProxy;

public class XYTileSource {
    public final String name, imageFilenameEnding;
    public final ResourceProxy.string resourceId;
    public final int minimumZoomLevel, maximumZoomLevel, tileSizePixels;

    public XYTileSource(String name, ResourceProxy.string resourceId, int minZoom, int maxZoom, int tileSize, String ending, String[] baseUrls) {
        this.name = name;
        this.resourceId = resourceId;
        this.minimumZoomLevel = minZoom;
        this.maximumZoomLevel = maxZoom;
        this.tileSizePixels = tileSize;
        this.imageFilenameEnding = ending;
    }
}
