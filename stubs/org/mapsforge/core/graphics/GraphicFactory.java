// Stand-in for mapsforge 0.5 org.mapsforge.core.graphics.GraphicFactory.
package org.mapsforge.core.graphics;

public interface GraphicFactory {
    Paint createPaint();
}
