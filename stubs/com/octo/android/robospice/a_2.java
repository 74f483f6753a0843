// Stands in for Robospice's SpiceManager under its obfuscated name: the SpiceManager stand-in plus start as a(Context).
package com.octo.android.robospice;

import android.content.Context;

public class a_2 extends SpiceManager {
    public a_2(Class<? extends SpiceService> serviceClass) { super(serviceClass); }

    public void a(Context context) { start(context); }
}
