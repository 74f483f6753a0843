package com.beldario.appid1427.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldario.appid1427.helper.Settings;

/** The user database user_db.sqlite: user points and favourites, routes, search history. */
class UserDbHelper extends SQLiteOpenHelper {
    static final String NAME = "user_db.sqlite";

    UserDbHelper(Context context) {
        super(context, NAME, null, Settings.USER_DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(UserTable.CREATE);
        db.execSQL(RouteTable.CREATE);
        db.execSQL(RoutePointsTable.CREATE);
        db.execSQL(EasySearchTable.CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The statements only add the tables an older file lacks.
        onCreate(db);
    }
}
