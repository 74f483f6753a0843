/*
 * Defines the user_points schema, whose column list RoutePointsTable reuses, and reads or writes
 * user points in user_db.sqlite.
 */
package com.beldario.appid1427.database;

import android.content.Context;

/** User points and favourites (favorite=1) in user_db.sqlite; holds every marker column too. */
public class UserTable extends DbManager {
    /**
     * Shared with RoutePointsTable.CREATE, so adding a column here changes both tables, and
     * allUserColumns must gain the same name.
     */
    static final String POINT_COLUMNS = "server_id TEXT, name TEXT, country TEXT, city TEXT, address TEXT,"
            + " icon_url TEXT, latitude REAL, longitude REAL, more_info_url TEXT, favorite INTEGER DEFAULT 0,"
            + " user_point INTEGER DEFAULT 0, description TEXT, map_id TEXT, map_name TEXT, author TEXT,"
            + " gallery_author TEXT, gallery TEXT, tel_ext TEXT, website TEXT, email TEXT, opening_hours TEXT,"
            + " descriptionAuthor TEXT, descriptionUrl TEXT, ratingPlus INTEGER, ratingMinus INTEGER,"
            + " recommended INTEGER DEFAULT 0";
    static final String CREATE = "CREATE TABLE IF NOT EXISTS user_points"
            + " (id INTEGER PRIMARY KEY AUTOINCREMENT, " + POINT_COLUMNS + ")";

    /**
     * The id column followed by the 26 names of POINT_COLUMNS in the same order; RoutePointsTable
     * copies it and appends three more.
     */
    public static final String[] allUserColumns = {"id", "server_id", "name", "country", "city", "address",
            "icon_url", "latitude", "longitude", "more_info_url", "favorite", "user_point", "description", "map_id",
            "map_name", "author", "gallery_author", "gallery", "tel_ext", "website", "email", "opening_hours",
            "descriptionAuthor", "descriptionUrl", "ratingPlus", "ratingMinus", "recommended"};

    public UserTable(Context context) {
        super(context, UserDbHelper.NAME, "user_points", CREATE);
    }

    /**
     * open() goes through UserDbHelper, which creates or upgrades the file first, so the value is
     * the version that helper was built with.
     */
    public int getVersion() {
        return open().getVersion();
    }
}
