/*
 * A TextView drawn as a red circle with centered white text, hidden until setCircleText sets a
 * text and shows it; hide takes it out of the layout again.
 */
package com.beldario.appid1427.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.TextView;

import com.beldario.appid1427.helper.Helper;

/**
 * Small red circle with a count in it, e.g. the number of favourites next to the list tab.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(Color.RED);
        setBackgroundDrawable(circle);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        // A 24 dp minimum each way keeps a short count round; longer text widens the view, and the
        // oval stretches with it.
        int size = (int) Helper.dipToPixels(context, 24);
        setMinWidth(size);
        setMinHeight(size);
        setVisibility(GONE);
    }

    public void setCircleText(String text) {
        setText(text);
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
