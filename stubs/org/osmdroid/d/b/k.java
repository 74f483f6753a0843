// Stand-in for osmdroid MapTileFileArchiveProvider (obfuscated org.osmdroid.d.b.k): tiles from opened archives.
package org.osmdroid.d.b;

import org.osmdroid.d.d.c_2;

public class k extends q {
    final org.osmdroid.d.c.h tileSource;
    private final e[] archives;

    public k(c_2 registerReceiver, org.osmdroid.d.c.h tileSource, e[] archives) {
        this.tileSource = tileSource;
        this.archives = archives.clone();
    }

    @Override public void detach() { for (e a : archives) if (a != null) a.close(); }
}
