package com.beldario.appid1427.database;

import android.content.Context;

/** Full-text (fts4) index of the place names of the main database: name, latitude, longitude, server_id. */
public class MarkersVirtualTable extends DbManager {
    public MarkersVirtualTable(Context context, String dbFileName) {
        super(context, dbFileName, "markers_virtual", null);
    }

    public boolean isTableExistsWithoutCreating() {
        return isTableExists();
    }
}
