// Stand-in for osmdroid TileSourceFactory (obfuscated org.osmdroid.d.c.g): a = the default (Mapnik) source, here with no URL.
package org.osmdroid.d.c;

import org.osmdroid.ResourceProxy;

public final class g {
    public static final h a = new h("Mapnik", ResourceProxy.string.mapnik, 0, 18, 256, ".png", new String[0]);

    private g() { }
}
