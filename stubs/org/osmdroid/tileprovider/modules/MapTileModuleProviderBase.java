// Stand-in for osmdroid MapTileModuleProviderBase: one source of tiles for a provider.
package org.osmdroid.tileprovider.modules;

public abstract class MapTileModuleProviderBase {
    public void detach() { }
}
