/*
 * Settings screen, inflated into SubActivity's drawer, that manages two offline map downloads and
 * the online map options. The vector map and the mbtiles file each pair a DownloadButton and
 * ProgressBar with a progress thread from DownloadHelper, using index 0 for vector and 1 for
 * mbtiles. Names, URLs and expected sizes come from preferences loaded in onCreate, and those
 * loads must happen before any button update or download start. Spinner and checkbox changes are
 * written straight back to preferences, and two buttons open the database refresh flow and
 * notification settings.
 */
package com.beldario.appid1427.preferences;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.DownloadHelper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.invitation.NotificationSettingsActivity;
import com.beldario.appid1427.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1427.menu.DownloadButton;
import com.beldario.appid1427.start.StartActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SettingsActivity extends SubActivity {

    public DownloadButton vectorButton;
    ProgressBar vectorLoader;
    /**
     * Progress thread returned by showProgress for the vector download; onResume replaces it only
     * when it is null or has finished.
     */
    Thread vectorThread;
    /**
     * Set only when a vector download starts, so onDestroy checks it for null before
     * unregistering.
     */
    MapForgeDownloadReceiver mapReceiver;
    String mapName;
    String mapUrl;
    DownloadButton mbtilesButton;
    ProgressBar mbtilesLoader;
    String mbtilesFileName;
    String mbtilesUrl;
    Thread mbtilesThread;
    public DownloadHelper downloadHelper;
    EasyTracker tracker;
    MyPreferencesManager preferences;

    final String logTag = "SettingsActivity";

    /**
     * The stored size is treated as bytes and shown in MiB with at most two decimals. For example,
     * 5767168 becomes "5.5", and a missing or unparsable value becomes "0".
     */
    private String formatVectorSize() {
        float vectorSize = loadVectorSize();
        return new DecimalFormat("#.##").format(vectorSize / 1048576);
    }

    /**
     * Returns 0 when the preference is missing, empty or not a whole number, instead of throwing.
     * It is a long so it can be compared with File.length().
     */
    private long loadMbtilesSize() {
        String str = preferences.loadStringPreferences("offline_map_file_size_mbtiles");
        long out = 0;
        if (!(str == null || str.equals(""))) {
            try {
                out = Long.valueOf(str);
            } catch (NumberFormatException e) { }
        }
        return out;
    }

    private float loadVectorSize() {

        // Same fallback as the mbtiles size: a missing, empty or non-numeric value yields 0.
        String str = preferences.loadStringPreferences("offline_map_file_size_v2");
        float out = 0;
        if (!(str == null || str.equals(""))) {
            try {
                out = Float.parseFloat(str);
            } catch (NumberFormatException e) { }
        }
        return out;
    }

    /**
     * Path is external storage, then mobotex/<mapName>-gh/<mapName>.map. For example, mapName city
     * gives mobotex/city-gh/city.map.
     */
    private File getVectorFile() {
        return new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/", mapName + ".map");
    }

    /**
     * The completion receiver is registered before the download is queued, so DownloadManager's
     * complete and notification-click broadcasts reach it. The code then queues <mapName>.zip
     * under index 0, starts the progress thread and turns the button into cancel.
     */
    public void startVectorDownload() {

        mapReceiver = new MapForgeDownloadReceiver(this, downloadHelper, mapName);
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

        this.registerReceiver(mapReceiver, filter);

        downloadHelper.beginDownload(loadVectorSize(), mapUrl, mapName + ".zip", 0, true);
        vectorThread = downloadHelper.showProgress(vectorLoader, null, vectorButton, 0);
        vectorButton.setType("cancel", 0);
    }

    /**
     * Unlike the vector download, no receiver is registered here. The file keeps its stored name
     * and uses index 1 for both the download and its progress.
     */
    public void startMbtilesDownload() {
        downloadHelper.beginDownload(loadMbtilesSize(), mbtilesUrl, mbtilesFileName, 1, true);
        mbtilesThread = downloadHelper.showProgress(mbtilesLoader, null, mbtilesButton, 1);
        mbtilesButton.setType("cancel", 0);
    }

    /**
     * Shows delete at full progress only when the .map file exists and a map name is stored;
     * otherwise it shows startDownload at zero.
     */
    public void updateVectorButton() {

        File file = getVectorFile();

        Log.d(logTag, "file.exists()= " + file.exists());
        Log.d(logTag, "mapFileName= " + mapName);

        // Without the name check, an empty mapName would test the path mobotex/-gh/.map.
        if (file.exists() && !mapName.equals("")) {
            vectorButton.setType("delete", 0);
            vectorLoader.setProgress(100);
        } else {
            vectorButton.setType("startDownload", 0);
            vectorLoader.setProgress(0);
        }

        // The click action gets the whole -gh directory, not just the .map file.
        file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/");
        vectorButton.setClickAction(this, this, file, tracker, true);
    }

    public void updateMbtilesButton() {

        File file = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mbtilesFileName);

        Log.d(logTag, "Пусть к карте: " + Environment.getExternalStorageDirectory());
        Log.d(logTag, "Размер файла= " + file.length());

        // A file counts as downloaded only if its length equals the stored size. For example, with
        // a stored size of 1000, a 600-byte partial file still shows startDownload.
        if (file.exists() && file.length() == loadMbtilesSize()) {
            mbtilesButton.setType("delete", 0);
            mbtilesLoader.setProgress(100);
        } else {
            mbtilesButton.setType("startDownload", 0);
            mbtilesLoader.setProgress(0);
        }
        mbtilesButton.setClickAction(this, this, file, tracker, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.settings, null, false);
        // The settings layout is placed at position 0 among the drawer's children.
        mDrawer.addView(view, 0);

        // Must be created before any preference load below, including the one inside
        // formatVectorSize.
        preferences = new MyPreferencesManager(this);

        tracker = EasyTracker.getInstance(this);
        downloadHelper = new DownloadHelper(this);

        // The stored name carries .zip, and removing it gives the directory and file base. For
        // example, city.zip becomes city.
        mapName = preferences.loadStringPreferences("offline_map_name").replace(".zip", "");
        mapUrl = preferences.loadStringPreferences("offline_map_url");
        // Points the download at the v2 archive: .../city.zip becomes .../city-v2.zip. replace
        // changes every occurrence of .zip.
        mapUrl = mapUrl.replace(".zip", "-v2.zip");
        mbtilesFileName = preferences.loadStringPreferences("offline_map_name_mbtiles");
        mbtilesUrl = preferences.loadStringPreferences("offline_map_url_mbtiles");

        vectorButton = (DownloadButton) findViewById(R.id.settings_vector_button);
        vectorLoader = (ProgressBar) findViewById(R.id.settings_vector_loader);

        ((TextView) findViewById(R.id.setting_vector_map_size)).setText(getString(R.string.map_type_map_size) + ": " + formatVectorSize() + " Mb");
        ((TextView) findViewById(R.id.setting_vector_map_path)).setText(Environment.getExternalStorageDirectory() + "/mobotex/");

        updateVectorButton();

        Spinner mapsTypeSpinner = (Spinner) findViewById(R.id.settings_online_type);

        String[] mapsTypeOfAdapter = {getString(R.string.map_type_normal), getString(R.string.map_type_hybrid), getString(R.string.map_type_satellite), getString(R.string.map_type_terrain)};
        ArrayAdapter<String> mapsTypeAdapter = new ArrayAdapter<String>(this, R.layout.spinner_layout, mapsTypeOfAdapter);
        mapsTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mapsTypeSpinner.setAdapter(mapsTypeAdapter);
        // The stored index maps directly onto the array order: 0 normal, 1 hybrid, 2 satellite, 3
        // terrain.
        mapsTypeSpinner.setSelection(preferences.loadIntPreferences("map_type_online"));
        mapsTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                preferences.saveIntPreferences("map_type_online", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        CheckBox trafficCheckBox = (CheckBox) findViewById(R.id.settings_online_traffic);

        // Any non-zero stored value counts as on, while the listener below writes back only 0 or
        // 1.
        if (preferences.loadIntPreferences("map_is_traffic_on") == 0) {
            trafficCheckBox.setChecked(false);
        } else {
            trafficCheckBox.setChecked(true);
        }

        trafficCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    preferences.saveIntPreferences("map_is_traffic_on", 1);
                } else {
                    preferences.saveIntPreferences("map_is_traffic_on", 0);
                }
            }
        });

        ((Button) findViewById(R.id.settings_update_db)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flags that the database needs an update and clears the stored sqlite hash under
                // a key built from this app's id, then opens StartActivity.
                MyPreferencesManager preferencesManager = new MyPreferencesManager(SettingsActivity.this);
                String preferenceName = "sqlite_hash_" + new Settings().getAppId(SettingsActivity.this);
                preferencesManager.saveIntPreferences("is_db_need_update", 1);
                preferencesManager.saveStringPreferences(preferenceName, "");
                Intent intent = new Intent(SettingsActivity.this, StartActivity.class);
                startActivity(intent);
            }
        });

        ((Button) findViewById(R.id.settings_notifications)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingsActivity.this, NotificationSettingsActivity.class);
                // The launch is marked with the from_settings extra set to true.
                intent.putExtra("from_settings", true);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        Log.d(logTag, "onResume");
        super.onResume();
        // Starts a progress thread per download only when none exists or the earlier one has
        // ended, so coming back to the screen does not start a second thread while one is still
        // running.
        if (vectorThread == null || vectorThread != null && !vectorThread.isAlive()) {
            vectorThread = downloadHelper.showProgress(vectorLoader, null, vectorButton, 0);
        }

        if (mbtilesThread == null || mbtilesThread != null && !mbtilesThread.isAlive()) {
            mbtilesThread = downloadHelper.showProgress(mbtilesLoader, null, mbtilesButton, 1);
        }

        updateVectorButton();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the receiver unregisters itself once the map is downloaded
        try {
            // If the receiver has already unregistered itself, this call throws
            // IllegalArgumentException, which is swallowed so that destruction continues.
            if (mapReceiver != null) unregisterReceiver(mapReceiver);
        } catch (IllegalArgumentException e) { }
    }

    @Override
    public void setActionBarTitle() {
        // The default settings title is applied only when the launching intent has no title extra.
        if (getIntent().getStringExtra("title") == null) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(getString(R.string.settings));
            }
        }
    }
}
