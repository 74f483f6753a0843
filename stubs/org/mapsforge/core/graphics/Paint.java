// Stand-in for mapsforge 0.5 org.mapsforge.core.graphics.Paint: keeps style, colour and stroke width.
package org.mapsforge.core.graphics;

/**
 * Only stores values; mapsforge's Paint is an interface.
 */
public class Paint {
    private Style style = Style.FILL;
    private int color;
    private float strokeWidth;

    public void setStyle(Style style) { this.style = style; }

    public void setColor(int color) { this.color = color; }

    public void setStrokeWidth(float strokeWidth) { this.strokeWidth = strokeWidth; }

    public Style getStyle() { return style; }

    public int getColor() { return color; }

    public float getStrokeWidth() { return strokeWidth; }
}
