// Stand-in for mapsforge 0.5 AndroidGraphicFactory: makes Paints and sized Bitmaps; draws nothing.
package org.mapsforge.map.android.graphics;

import android.app.Application;
import android.graphics.drawable.Drawable;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.map.model.Model;

public final class AndroidGraphicFactory implements GraphicFactory {
    public static final AndroidGraphicFactory INSTANCE = new AndroidGraphicFactory();

    private AndroidGraphicFactory() { }

    /** Takes the screen density as the scale of the tile size. */
    public static void createInstance(Application app) {
        Model.DisplayModel.setDeviceScaleFactor(app.getResources().getDisplayMetrics().density);
    }

    /** A bitmap of the drawable's intrinsic size; IllegalArgumentException when it has none. */
    public static Bitmap convertToBitmap(Drawable drawable) {
        return new Bitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    @Override public Paint createPaint() { return new Paint(); }
}
