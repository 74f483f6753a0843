// Stands in for Universal Image Loader's ImageLoader (obfuscated name); hands on to UIL 1.8.6 ImageLoader.
package com.a.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class f {
    private static f instance;
    private final ImageLoader loader = ImageLoader.getInstance();

    public static synchronized f a() {
        if (instance == null) instance = new f();
        return instance;
    }

    public boolean b() { return loader.isInited(); }

    public void a(g config) { loader.init(config.config); }

    public void a(String uri, ImageView view, d_2 options) { loader.displayImage(uri, view, options.options); }

    public void a(String uri, ImageView view, d_2 options, final com.a.a.b.a.d_2 listener) {
        loader.displayImage(uri, view, options.options, new ImageLoadingListener() {
            public void onLoadingStarted(String u, View v) { listener.a(u, v); }
            public void onLoadingFailed(String u, View v, FailReason r) { listener.a(u, v, new com.a.a.b.a.a_2(r)); }
            public void onLoadingComplete(String u, View v, Bitmap b) { listener.a(u, v, b); }
            public void onLoadingCancelled(String u, View v) { listener.b(u, v); }
        });
    }
}
