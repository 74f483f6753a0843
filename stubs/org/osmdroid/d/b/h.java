// Stand-in for osmdroid MBTilesFileArchive (obfuscated org.osmdroid.d.b.h): an MBTiles (SQLite) file opened read-only.
package org.osmdroid.d.b;

import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class h implements e {
    private final SQLiteDatabase database;

    private h(SQLiteDatabase database) { this.database = database; }

    /** getDatabaseFileArchive: opens the file read-only; SQLiteException when it can't be opened. */
    public static h a(File file) {
        return new h(SQLiteDatabase.openDatabase(file.getAbsolutePath(), null,
                SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS));
    }

    @Override public void close() { database.close(); }
}
