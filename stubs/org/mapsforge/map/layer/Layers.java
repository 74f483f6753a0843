// Stand-in for mapsforge 0.5 Layers: the ordered layer list (bottom first); removal while iterating is allowed.
package org.mapsforge.map.layer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Layers implements Iterable<Layer> {
    private final List<Layer> layers = new CopyOnWriteArrayList<Layer>();
    private final LayerManager manager;

    Layers(LayerManager manager) { this.manager = manager; }

    /**
     * Stores the layer only; mapsforge also assigns it to the manager and sets its display model.
     */
    public void add(Layer layer) { layers.add(layer); manager.redrawLayers(); }

    public void addAll(int index, Collection<Layer> c) { layers.addAll(index, c); manager.redrawLayers(); }

    public boolean remove(Layer layer) { boolean r = layers.remove(layer); manager.redrawLayers(); return r; }

    public Layer get(int index) { return layers.get(index); }

    public int size() { return layers.size(); }

    @Override public Iterator<Layer> iterator() { return layers.iterator(); }
}
