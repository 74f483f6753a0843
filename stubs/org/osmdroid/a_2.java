// Stand-in for osmdroid DefaultResourceProxyImpl (obfuscated org.osmdroid.a_2).
package org.osmdroid;

import android.content.Context;

public class a_2 implements b_2 {
    final Context context;

    public a_2(Context context) { this.context = context; }
}
