// Stands in for UIL 1.8's ImageLoadingListener (obfuscated name); com.a.a.b.f adapts it to the real one.
package com.a.a.b.a;

import android.graphics.Bitmap;
import android.view.View;

public interface d_2 {
    void a(String imageUri, View view);
    void a(String imageUri, View view, a_2 failReason);
    void a(String imageUri, View view, Bitmap loadedImage);
    void b(String imageUri, View view);
}
