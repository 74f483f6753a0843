package com.beldario.appid1427.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.HashMap;

/**
 * Base of the table helpers. A table lives either in the main database (the file the caller
 * names, in the app's database folder; downloaded or copied from assets, never created here) or,
 * when createSql is given, in the user database user_db.sqlite (created by UserDbHelper).
 * Rows come back keyed 0..n-1 in cursor order, each a map of column name to text.
 */
public abstract class DbManager {
    static final String TAG = "DbManager";

    protected final Context context;
    protected final String dbFileName;
    protected final String table;
    private final String createSql;
    private UserDbHelper helper;
    protected SQLiteDatabase db;

    DbManager(Context context, String dbFileName, String table, String createSql) {
        this.context = context;
        this.dbFileName = dbFileName;
        this.table = table;
        this.createSql = createSql;
        // The user database is created at once, so its folder exists for the callers' copies.
        if (createSql != null) open();
    }

    /** Opens on first use and again after closeDatabase(); null when the main file is absent. */
    protected SQLiteDatabase open() {
        if (db != null && db.isOpen()) return db;
        db = null;
        if (createSql != null) {
            helper = new UserDbHelper(context);
            db = helper.getWritableDatabase();
        } else {
            File file = context.getDatabasePath(dbFileName);
            if (file.length() > 0) {
                try {
                    db = SQLiteDatabase.openDatabase(file.getPath(), null,
                            SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                    // No -wal file, so a newer main database can simply be copied over this one.
                    db.disableWriteAheadLogging();
                } catch (SQLiteException e) {
                    Log.e(TAG, "can't open " + file, e);
                }
            }
        }
        return db;
    }

    void createTable() {
        open().execSQL(createSql);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns) {
        return select(columns, null, null, null, null, null, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String orderBy) {
        return select(columns, null, null, null, null, orderBy, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs) {
        return select(columns, selection, selectionArgs, null, null, null, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs,
                                                       String orderBy) {
        return select(columns, selection, selectionArgs, null, null, orderBy, null);
    }

    public SparseArray<HashMap<String, String>> select(String[] columns, String selection, String[] selectionArgs,
                                                       String groupBy, String having, String orderBy, String limit) {
        SparseArray<HashMap<String, String>> rows = new SparseArray<HashMap<String, String>>();
        SQLiteDatabase d = open();
        if (d == null) return rows;
        Cursor c = null;
        try {
            c = d.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
            while (c.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    row.put(c.getColumnName(i), c.getString(i));
                }
                rows.put(rows.size(), row);
            }
        } catch (SQLiteException e) {
            Log.e(TAG, "select from " + table + " failed", e);
        } finally {
            if (c != null) c.close();
        }
        return rows;
    }

    public long insert(ContentValues values) {
        SQLiteDatabase d = open();
        return d == null ? -1 : d.insert(table, null, values);
    }

    public int update(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase d = open();
        return d == null ? 0 : d.update(table, values, whereClause, whereArgs);
    }

    public int delete(String whereClause, String[] whereArgs) {
        SQLiteDatabase d = open();
        return d == null ? 0 : d.delete(table, whereClause, whereArgs);
    }

    /** Never creates anything; when the table is missing the file is let go, so a later check sees a fresh copy. */
    public boolean isTableExists() {
        SQLiteDatabase d = open();
        if (d == null) return false;
        Cursor c = d.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
        boolean found = c.moveToFirst();
        c.close();
        if (!found) closeDatabase();
        return found;
    }

    public void closeDatabase() {
        if (helper != null) helper.close();
        else if (db != null) db.close();
        helper = null;
        db = null;
    }
}
