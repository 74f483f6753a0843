// Stand-in for mapsforge 0.5 overlay Polyline: keeps its paint and a mutable point list; draws nothing.
package org.mapsforge.map.layer.overlay;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.layer.Layer;

public class Polyline extends Layer {
    private final List<LatLong> latLongs = new CopyOnWriteArrayList<LatLong>();
    private final Paint paintStroke;

    public Polyline(Paint paintStroke, GraphicFactory graphicFactory) { this.paintStroke = paintStroke; }

    public List<LatLong> getLatLongs() { return latLongs; }

    public Paint getPaintStroke() { return paintStroke; }
}
