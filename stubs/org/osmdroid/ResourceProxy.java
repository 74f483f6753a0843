// Stand-in for osmdroid ResourceProxy; no member is called. Its string enum gives the names of tile sources.
package org.osmdroid;

public interface ResourceProxy {
    enum string { mapnik, offline_mode }
}
