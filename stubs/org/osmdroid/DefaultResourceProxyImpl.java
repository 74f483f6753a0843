// Stand-in for osmdroid DefaultResourceProxyImpl.
package org.osmdroid;

import android.content.Context;

/**
 * Supplies no strings, bitmaps or drawables.
 */
public class DefaultResourceProxyImpl implements ResourceProxy {
    final Context context;

    public DefaultResourceProxyImpl(Context context) { this.context = context; }
}
