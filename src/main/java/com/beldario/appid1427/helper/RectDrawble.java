/*
 * A ShapeDrawable whose paint uses the color passed to its constructor.
 */
package com.beldario.appid1427.helper;

import android.graphics.drawable.ShapeDrawable;

public class RectDrawble extends ShapeDrawable {
	public RectDrawble(int color) {
		getPaint().setColor(color);
	}
}
