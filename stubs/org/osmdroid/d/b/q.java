// Stand-in for osmdroid MapTileModuleProviderBase (obfuscated org.osmdroid.d.b.q): one source of tiles for a provider.
package org.osmdroid.d.b;

public abstract class q {
    public void detach() { }
}
