// Stand-in for mapsforge 0.5 TileRendererLayer: keeps its map file and render theme; renders no tiles.
package org.mapsforge.map.layer.renderer;

import java.io.File;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.rendertheme.InternalRenderTheme;

public class TileRendererLayer extends Layer {
    protected final TileCache tileCache;
    protected final MapViewPosition mapViewPosition;
    private File mapFile;
    private InternalRenderTheme renderTheme;

    /**
     * isTransparent, renderLabels and graphicFactory are ignored, and no tiles are rendered.
     */
    public TileRendererLayer(TileCache tileCache, MapViewPosition mapViewPosition, boolean isTransparent, boolean renderLabels, GraphicFactory graphicFactory) {
        this.tileCache = tileCache;
        this.mapViewPosition = mapViewPosition;
    }

    public File getMapFile() { return mapFile; }

    public void setMapFile(File mapFile) { this.mapFile = mapFile; }

    public InternalRenderTheme getXmlRenderTheme() { return renderTheme; }

    public void setXmlRenderTheme(InternalRenderTheme renderTheme) { this.renderTheme = renderTheme; }
}
