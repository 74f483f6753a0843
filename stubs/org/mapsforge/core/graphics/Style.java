// Stand-in for mapsforge 0.5 org.mapsforge.core.graphics.Style.
package org.mapsforge.core.graphics;

public enum Style { FILL, STROKE }
