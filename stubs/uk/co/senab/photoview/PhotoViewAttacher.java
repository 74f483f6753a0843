// Stand-in for PhotoView's PhotoViewAttacher: attaches to its ImageView and passes the scale
// type on; no zoom gestures.
package uk.co.senab.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;

    public PhotoViewAttacher(ImageView imageView) { this.imageView = imageView; }

    public void setScaleType(ImageView.ScaleType scaleType) { imageView.setScaleType(scaleType); }

    public void update() {}
}
