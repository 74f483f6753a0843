package com.beldario.appid1427.database;

import android.content.ContentValues;
import android.content.Context;

/** Stops of the user's routes in user_db.sqlite: point columns plus route_id, my_order, distance (m). */
public class RoutePointsTable extends DbManager {
    static final String CREATE = "CREATE TABLE IF NOT EXISTS route_points (id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + UserTable.POINT_COLUMNS + ", route_id TEXT, my_order INTEGER, distance REAL)";

    public static final String[] allUserColumns;

    static {
        String[] point = UserTable.allUserColumns;
        allUserColumns = new String[point.length + 3];
        System.arraycopy(point, 0, allUserColumns, 0, point.length);
        allUserColumns[point.length] = "route_id";
        allUserColumns[point.length + 1] = "my_order";
        allUserColumns[point.length + 2] = "distance";
    }

    public RoutePointsTable(Context context) {
        super(context, UserDbHelper.NAME, "route_points", CREATE);
    }

    public void createTableIfNotExists() {
        createTable();
    }

    /** Callers copy whole marker or user rows; the copied "id" is theirs, a stop gets its own. */
    @Override
    public long insert(ContentValues values) {
        ContentValues stop = new ContentValues(values);
        stop.remove("id");
        return super.insert(stop);
    }
}
