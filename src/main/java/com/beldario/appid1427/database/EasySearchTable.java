/*
 * Creates and writes the easy_search table, and exposes its connection's transaction calls so a
 * caller can wrap several inserts in one commit.
 */
package com.beldario.appid1427.database;

import android.content.Context;

/** Saved easy-map searches in user_db.sqlite, written in one transaction per save. */
public class EasySearchTable extends DbManager {
    static final String CREATE = "CREATE TABLE IF NOT EXISTS easy_search (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " name TEXT, address TEXT, server_id TEXT, latitude REAL, longitude REAL, map_id TEXT,"
            + " is_history INTEGER DEFAULT 0)";

    public EasySearchTable(Context context) {
        super(context, UserDbHelper.NAME, "easy_search", CREATE);
    }

    public void createTableIfNotExists() {
        createTable();
    }

    public void beginTransaction() {
        open().beginTransaction();
    }

    public void setTransactionSuccessful() {
        open().setTransactionSuccessful();
    }

    /**
     * Unlike the other wrappers this does not call open(), so a closed helper reports false
     * instead of reopening the file.
     */
    public boolean inTransaction() {
        return db != null && db.isOpen() && db.inTransaction();
    }

    public void endTransaction() {
        open().endTransaction();
    }
}
