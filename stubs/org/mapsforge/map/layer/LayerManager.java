// Stand-in for mapsforge 0.5 LayerManager: holds the Layers of a MapView; a redraw just invalidates the view.
package org.mapsforge.map.layer;

import android.view.View;

public class LayerManager {
    private final View view;
    private final Layers layers = new Layers(this);

    public LayerManager(View view) { this.view = view; }

    public Layers getLayers() { return layers; }

    public void redrawLayers() { view.postInvalidate(); }
}
