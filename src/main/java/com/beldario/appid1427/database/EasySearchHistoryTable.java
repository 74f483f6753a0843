/*
 * Reads the easy_search table with the same CREATE statement as EasySearchTable, so either helper
 * may create it first.
 */
package com.beldario.appid1427.database;

import android.content.Context;

/** Reads back the searches EasySearchTable saved (same table, user_db.sqlite). */
public class EasySearchHistoryTable extends DbManager {
    /**
     * Each easy_search column except is_history.
     */
    public static final String[] ALL_COLUMNS = {"_id", "name", "address", "server_id", "latitude", "longitude", "map_id"};

    public EasySearchHistoryTable(Context context) {
        super(context, UserDbHelper.NAME, "easy_search", EasySearchTable.CREATE);
    }

    public void createTableIfNotExists() {
        createTable();
    }
}
