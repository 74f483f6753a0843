/*
 * ImageView whose height is forced to equal its measured width, which gives square grid cells.
 */
package com.beldario.appid1427.images;

import android.content.Context;
import android.widget.ImageView;

final class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example: a cell measured 180 px wide ends up 180 × 180, whatever height the parent
        // proposed.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
