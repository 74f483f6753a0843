// Stand-in for osmdroid MapTileProviderArray (obfuscated org.osmdroid.d.i): a tile source and its module providers.
// The stand-in draws no tiles, so it caches none.
package org.osmdroid.d;

import org.osmdroid.d.b.q;
import org.osmdroid.d.c.h;
import org.osmdroid.d.d.c_2;

public class i {
    private h tileSource;
    private final q[] providers;

    public i(h tileSource, c_2 registerReceiver, q[] providers) {
        this.tileSource = tileSource;
        this.providers = providers.clone();
    }

    public h getTileSource() { return tileSource; }

    public void setTileSource(h tileSource) { this.tileSource = tileSource; }

    /** clearTileCache: nothing is cached by the stand-in. */
    public void f() { }

    public void detach() { for (q p : providers) p.detach(); }
}
