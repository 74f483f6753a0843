// Stands in for UIL's DisplayImageOptions (obfuscated name); holds a real UIL 1.8.6 DisplayImageOptions.
package com.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class d_2 {
    final DisplayImageOptions options;

    d_2(DisplayImageOptions options) { this.options = options; }
}
