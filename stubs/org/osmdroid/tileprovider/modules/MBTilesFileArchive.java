// Stand-in for osmdroid MBTilesFileArchive: an MBTiles (SQLite) file opened read-only.
package org.osmdroid.tileprovider.modules;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class MBTilesFileArchive implements IArchiveFile {
    private final SQLiteDatabase database;

    private MBTilesFileArchive(SQLiteDatabase database) { this.database = database; }

    /** Opens the file read-only; SQLiteException when it can't be opened. */
    public static MBTilesFileArchive getDatabaseFileArchive(File file) {
        return new MBTilesFileArchive(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS));
    }

    @Override public void close() { database.close(); }
}
