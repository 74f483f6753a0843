package com.beldario.appid1427.database;

import android.content.Context;

/** Place categories of the main database: map_id, map_name, type_id. */
public class MapList extends DbManager {
    public MapList(Context context, String dbFileName) {
        super(context, dbFileName, "map_list", null);
    }
}
