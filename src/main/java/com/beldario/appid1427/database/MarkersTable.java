package com.beldario.appid1427.database;

import android.content.Context;

/** Places of the main database (one row per point, map_id = its MapList category). */
public class MarkersTable extends DbManager {
    public MarkersTable(Context context, String dbFileName) {
        super(context, dbFileName, "markers", null);
    }
}
