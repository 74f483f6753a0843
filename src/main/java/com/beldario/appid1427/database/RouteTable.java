package com.beldario.appid1427.database;

import android.content.Context;

/** The user's route days (type "user", app_id) in user_db.sqlite; route_points.map_id holds their id. */
public class RouteTable extends DbManager {
    static final String CREATE = "CREATE TABLE IF NOT EXISTS routes"
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type TEXT, app_id TEXT)";

    public RouteTable(Context context) {
        super(context, UserDbHelper.NAME, "routes", CREATE);
    }

    public int getVersion() {
        return open().getVersion();
    }
}
