// Stands in for UIL's DisplayImageOptions.Builder (obfuscated name); extends the UIL 1.8.6 builder.
package com.a.a.b;

import android.graphics.Bitmap;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class e_2 extends DisplayImageOptions.Builder {
    public e_2 a(Bitmap.Config config) { bitmapConfig(config); return this; }
    public e_2 a(ImageScaleType type) { imageScaleType(type); return this; }
    public e_2 b(boolean inMemory) { cacheInMemory(inMemory); return this; }
    public e_2 a(boolean onDisc) { cacheOnDisc(onDisc); return this; }
    public d_2 a() { return new d_2(build()); }
}
