// Stand-in for osmdroid SimpleRegisterReceiver (obfuscated org.osmdroid.d.d.c_2).
package org.osmdroid.d.d;

import android.content.Context;

public class c_2 {
    final Context context;

    public c_2(Context context) { this.context = context; }
}
