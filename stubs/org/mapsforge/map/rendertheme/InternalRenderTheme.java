// Stand-in for mapsforge 0.5 InternalRenderTheme (the built-in themes).
package org.mapsforge.map.rendertheme;

public enum InternalRenderTheme { OSMARENDER }
