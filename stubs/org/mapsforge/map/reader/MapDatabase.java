// Stand-in for mapsforge 0.5 MapDatabase: opens a .map file to check it can be read; does not decode it.
package org.mapsforge.map.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.mapsforge.map.reader.header.FileOpenResult;

public class MapDatabase {
    public FileOpenResult openFile(File mapFile) {
        if (mapFile == null) return new FileOpenResult("mapFile must not be null");
        if (!mapFile.isFile()) return new FileOpenResult("file does not exist: " + mapFile);
        if (!mapFile.canRead()) return new FileOpenResult("cannot read file: " + mapFile);
        try {
            new FileInputStream(mapFile).close();
            return FileOpenResult.SUCCESS;
        } catch (IOException e) {
            return new FileOpenResult(e.getMessage());
        }
    }

    /** Nothing stays open after openFile here. */
    public void closeFile() {
    }
}
