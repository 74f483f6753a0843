// Stand-in for osmdroid IArchiveFile: an opened tile archive.
package org.osmdroid.tileprovider.modules;

public interface IArchiveFile {
    void close();
}
