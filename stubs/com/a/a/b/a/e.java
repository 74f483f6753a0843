// Stands in for UIL's ImageScaleType (obfuscated name); holds the UIL 1.8.6 enum constants used.
package com.a.a.b.a;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public final class e {
    public static final ImageScaleType IN_SAMPLE_INT = ImageScaleType.IN_SAMPLE_INT;
    public static final ImageScaleType NONE = ImageScaleType.NONE;

    private e() {}
}
