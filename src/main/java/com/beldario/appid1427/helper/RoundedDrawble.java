package com.beldario.appid1427.helper;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * A solid rectangle in the given color with all four corners rounded by the same radius (px).
 */
public class RoundedDrawble extends ShapeDrawable {
	public RoundedDrawble(float radius, int color) {
		super(new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null));
		getPaint().setColor(color);
	}
}
