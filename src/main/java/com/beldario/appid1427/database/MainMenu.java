/*
 * Reads the main_menu table and can replace the whole main database file with the copy bundled in
 * the app's assets, chosen by the device language.
 */
package com.beldario.appid1427.database;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/** Main screen buttons of the main database: id, title, type, url, icon_url, button_id, buttons_order. */
public class MainMenu extends DbManager {
    public MainMenu(Context context, String dbFileName) {
        super(context, dbFileName, "main_menu", null);
    }

    /** Installs the bundled assets/<language>/main.sqlite (else en/) as this helper's file. */
    public void copyDatabaseFromAsset() {
        // The open handle is dropped first, so the next open() reads the freshly copied file
        // rather than the old one.
        closeDatabase();
        File to = context.getDatabasePath(dbFileName);
        to.getParentFile().mkdirs();
        InputStream in = null;
        try {
            // For a device language of "fr" this tries fr/main.sqlite; a missing asset throws
            // IOException and en/main.sqlite is used instead.
            try {
                in = context.getAssets().open(Locale.getDefault().getLanguage() + "/main.sqlite");
            } catch (IOException e) {
                in = context.getAssets().open("en/main.sqlite");
            }
            OutputStream out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int length;
            // read() returns -1 at the end of the asset, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "copy of the asset database failed", e);
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
        }
    }
}
