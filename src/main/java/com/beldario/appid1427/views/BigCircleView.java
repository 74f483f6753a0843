/*
 * An ImageView whose four constructors only pass through to the platform. setPressedBackground
 * builds a two-state circle background: the circle drawable tinted with the given color for the
 * normal state, and the circle_pressed drawable while pressed.
 */
package com.beldario.appid1427.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.ImageView;

import com.beldario.appid1427.R;

public class BigCircleView extends ImageView {
    public BigCircleView(Context context) {
        super(context);
    }

    public BigCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BigCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BigCircleView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @SuppressWarnings("deprecation")
    public void setPressedBackground(int color) {
        // The cast requires R.drawable.circle to be a shape (GradientDrawable) resource; setColor
        // then fills it with the caller's color.
        GradientDrawable defaultDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.circle);
        if (defaultDrawable != null) {
            defaultDrawable.setColor(color);

            GradientDrawable pressedDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.circle_pressed);

            StateListDrawable states = new StateListDrawable();
            // StateListDrawable picks the first entry whose states match. The pressed entry must
            // therefore come before WILD_CARD, which matches every state and would otherwise
            // always win.
            states.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            states.addState(StateSet.WILD_CARD, defaultDrawable);

            // setBackground exists only from API 16 (JELLY_BEAN), so older devices use the
            // deprecated setBackgroundDrawable, hence the suppressed warning.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(states);
            } else {
                setBackgroundDrawable(states);
            }
        }
    }
}
