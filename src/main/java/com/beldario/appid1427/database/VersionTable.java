package com.beldario.appid1427.database;

import android.content.Context;

/** One row: column sqlite, the main database format (above 1 adds the contact columns). */
public class VersionTable extends DbManager {
    public VersionTable(Context context, String dbFileName) {
        super(context, dbFileName, "version", null);
    }
}
