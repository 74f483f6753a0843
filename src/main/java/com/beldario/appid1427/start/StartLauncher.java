package com.beldario.appid1427.start;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.NoMoneyActivity;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.json.simple.JSONObject;

/**
 * Acts on the main JSON of StartActivity: stores the app's settings from it, saves it as
 * /mobotex/data/main_json_<appId>, then downloads the database when the server has another one,
 * or finishes the start. A null result (no network, server error) falls back to checkDatabase().
 */
public class StartLauncher {
    final String tag = "StartLauncher";
    /** Main JSON fields stored as string preferences under the same names. */
    static final String[] STRING_FIELDS = {"top_banner_url", "banner_author", "latitude_center", "longitude_center",
            "map_zoom", "map_border_left", "map_border_right", "map_border_top", "map_border_bottom",
            "offline_map_name", "offline_map_url", "offline_map_file_size", "offline_map_file_size_v2",
            "offline_map_name_mbtiles", "offline_map_url_mbtiles", "offline_map_file_size_mbtiles",
            "offline_map_scale_mbtiles", "is_offline_map_paid", "start_default_language", "telephone",
            "is_show_ads", "admob_number", "admob_number_banner"};
    /** Main JSON fields stored as int preferences under the same names. */
    static final String[] INT_FIELDS = {"map_setting_type_server", "showCart"};

    final StartActivity activity;
    final EasyTracker tracker;
    final MyPreferencesManager preferences;
    JSONObject json;
    /** The app version the start asks about (the server's account_version). */
    int offeredVersion;

    public StartLauncher(StartActivity activity, EasyTracker tracker) {
        this.activity = activity;
        this.tracker = tracker;
        this.preferences = new MyPreferencesManager(activity);
    }

    public void handleResult(Object result) {
        if (!(result instanceof JSONObject)) {
            tracker.send(MapBuilder.createEvent("start", "main json", "no result", null).build());
            activity.checkDatabase();
            return;
        }
        tracker.send(MapBuilder.createEvent("start", "main json", "received", null).build());
        json = (JSONObject) result;
        for (String key : STRING_FIELDS) {
            if (json.get(key) != null) {
                preferences.saveStringPreferences(key, json.get(key).toString());
            }
        }
        for (String key : INT_FIELDS) {
            if (json.get(key) != null) {
                preferences.saveIntPreferences(key, toInt(json.get(key)));
            }
        }
        if (json.get("title_color") != null) {
            new ColorsManager(activity).setTitleColor(ColorsManager.getColorByArray(json.get("title_color"), 255));
        }
        saveMainJson();

        // The server marks an app whose account is not active (not paid); its guide is not shown.
        if ("0".equals(text("account_active"))) {
            tracker.send(MapBuilder.createEvent("start", "main json", "account not paid", null).build());
            activity.startActivity(new Intent(activity, NoMoneyActivity.class));
            activity.finish();
            return;
        }

        // A newer app version: the centre menu shows its update dialog; the map has none, so the
        // start asks itself before going on.
        String updateUrl = text("update_url");
        int version = toInt(json.get("account_version"));
        if (!updateUrl.equals("") && version > preferences.loadIntPreferences("account_version")) {
            if (Settings.isEasyMap && !activity.isFinishing()) {
                offeredVersion = version;
                new StartDialog(this, updateUrl);
                return;
            }
            activity.easyMapIntent.putExtra("update_url", updateUrl);
            activity.easyMapIntent.putExtra("account_version", version);
        }
        loadDatabase();
    }

    /**
     * Downloads the server's database when its hash differs from the stored one or an update is
     * flagged (here or by the server).
     */
    final void loadDatabase() {
        String hash = text("sqlite_hash");
        String url = text("sqlite_url");
        boolean stale = !hash.equals(preferences.loadStringPreferences(activity.hashKey))
                || preferences.loadIntPreferences("is_db_need_update") != 0
                || toInt(json.get("is_db_need_update")) != 0;
        if (stale && !url.equals("")) {
            activity.newHash = hash;
            activity.dbFileSize = json.get("sqlite_size") == null ? 0 : Float.parseFloat(json.get("sqlite_size").toString());
            activity.startDatabaseDownload(activity.dbFileSize, url);
        } else if (stale) {
            activity.checkDatabase();
        } else {
            activity.finishStart();
        }
    }

    /** The user chose to download the new version: it is not asked again, and the start goes on. */
    final void downloadUpdate(int version, String updateUrl) {
        preferences.saveIntPreferences("account_version", version);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl)));
        } catch (ActivityNotFoundException e) {
            Log.d(tag, "No app opens " + updateUrl);
        }
        loadDatabase();
    }

    /** Not now: the start goes on and asks again next time. */
    final void skipUpdate() {
        loadDatabase();
    }

    private void saveMainJson() {
        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/data/main_json_" + activity.appId);
        file.getParentFile().mkdirs();
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            writer.write(json.toJSONString());
            writer.close();
        } catch (IOException e) {
            Log.d(tag, "Main JSON not saved: " + e);
        }
    }

    private String text(String key) {
        return json.get(key) == null ? "" : json.get(key).toString();
    }

    private static int toInt(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        try {
            return value == null ? 0 : Integer.parseInt(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
