package com.beldario.appid1427.menu;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

/**
 * A plain label in the title colour: white text placed by the given gravity. Its container takes
 * the clicks.
 */
public class MenuLabel extends TextView {

	public MenuLabel(Context context, String description, int backgroundColor, int gravity) {
		super(context);
		setText(description);
		setTextColor(Color.WHITE);
		setBackgroundColor(backgroundColor);
		setGravity(gravity);
	}
}
