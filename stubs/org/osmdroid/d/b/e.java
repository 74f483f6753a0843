// Stand-in for osmdroid IArchiveFile (obfuscated org.osmdroid.d.b.e): an opened tile archive.
package org.osmdroid.d.b;

public interface e {
    void close();
}
