// Stands in for UIL's ImageLoaderConfiguration (obfuscated name); holds a real UIL 1.8.6 configuration.
package com.a.a.b;

import android.content.Context;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class g {
    final ImageLoaderConfiguration config;

    private g(ImageLoaderConfiguration config) { this.config = config; }

    public static g a(Context context) { return new g(ImageLoaderConfiguration.createDefault(context)); }
}
