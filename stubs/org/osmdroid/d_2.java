// Stand-in for osmdroid ResourceProxy.string (obfuscated org.osmdroid.d_2): names of tile sources.
package org.osmdroid;

public enum d_2 { mapnik, offline_mode }
