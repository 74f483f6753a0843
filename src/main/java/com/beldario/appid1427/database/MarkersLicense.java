package com.beldario.appid1427.database;

import android.content.Context;

/** Text licences of the main database: authorId, author, authorUrl, license (HTML). */
public class MarkersLicense extends DbManager {
    public MarkersLicense(Context context, String dbFileName) {
        super(context, dbFileName, "markers_license", null);
    }
}
