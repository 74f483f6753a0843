/*
 * Decides which offline map type the app uses before opening the map. If the raster size
 * preference is empty or "0", it forces the vector type. If any type is already stored, it opens
 * EasyMapActivity at once and finishes. Otherwise it shows a chooser with the size, scale and
 * routing of both maps. Choosing vector stores type 2 and offers a DownloadManager download,
 * watched by MapForgeDownloadReceiver, before the map opens. Choosing raster stores type 1 and
 * opens the map. Each time the chooser appears, a static file log handler is set up.
 */
package com.beldario.appid1427.start;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.DownloadHelper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.map_module.MapForgeDownloadReceiver;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;

import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class MapTypeActivity extends AppCompatActivity {

    /**
     * Static, so it outlives the activity. The handler attached to it must be replaced, not added
     * again, on each creation.
     */
    private static Logger logger = Logger.getLogger(MapTypeActivity.class
            .getName());
    /**
     * The single file handler attached to logger. It is static so that a later onCreate can detach
     * and close it.
     */
    static FileHandler fileHandler;
    /**
     * Offline map name with ".zip" removed, read in onCreate. It also serves as the base name of
     * the downloaded file.
     */
    String mapName;
    /**
     * Intent for EasyMapActivity that every path ends by starting. Flags are set on it only in the
     * direct-launch path.
     */
    Intent mapIntent;
    String mapUrl;
    MyPreferencesManager myPreferencesManager;
    public DownloadHelper downloadHelper;
    String logFilePath = "/mobotex/log.txt";
    /**
     * Assigned only when a download starts and null until then, which onDestroy checks before
     * unregistering.
     */
    MapForgeDownloadReceiver downloadReceiver;
    EasyTracker tracker;

    final String logTag = "MapTypeActivity";

    /*
     * запускаем карту
     */

    final void launchMap() {
        // Does not finish this activity; only the direct-launch path in onCreate calls finish.
        startActivity(mapIntent);

    }

    /**
     * Parses offline_map_file_size_v2 as a size in bytes. It returns 0 when the value is missing,
     * empty or not a number: "2.5e7" gives 25000000, and "abc" gives 0.
     */
    private float readOfflineMapSize() {
        // размер офлайн карты
        String tempString = myPreferencesManager
                .loadStringPreferences("offline_map_file_size_v2");
        float offlineMapSizeFloat = 0;
        if (tempString != null && !tempString.equals("")) {
            try {
                offlineMapSizeFloat = Float.parseFloat(tempString);
            } catch (NumberFormatException e) {

            }
        }

        return offlineMapSizeFloat;
    }

    /**
     * Must run after onCreate has set mapName and mapUrl. The receiver for download completion and
     * notification clicks is registered before the download begins, then mapUrl is fetched as
     * mapName.zip with the expected size from readOfflineMapSize.
     */
    public void startMapDownload() {
        downloadReceiver = new MapForgeDownloadReceiver(MapTypeActivity.this,
                downloadHelper, mapName);

// регистрируем бродкаст ресивер ( завершение загрузки и нажатие на уведомление
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        registerReceiver(downloadReceiver, intentFilter);

        downloadHelper.beginDownload(readOfflineMapSize(), mapUrl,
                mapName + ".zip", 0, false);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = EasyTracker.getInstance(MapTypeActivity.this);

        tracker.send(MapBuilder.createEvent("start", "db updater", "activity started", null).build());


        // Created before any branch, because startMapDownload and the receiver both use it.
        downloadHelper = new DownloadHelper(MapTypeActivity.this);

        // создаём интент для запуска будущей карты
        mapIntent = new Intent(MapTypeActivity.this, EasyMapActivity.class);
        // подключаем настройки sharedPreference
        myPreferencesManager = new MyPreferencesManager(MapTypeActivity.this);

        // вытаскиваем размер растрового файла
        String tempString = myPreferencesManager
                .loadStringPreferences("offline_map_file_size_mbtiles");

        // When no raster size is recorded, the vector type (2) is stored, so the check below skips
        // the chooser.
        if (tempString.equals("") || tempString.equals("0")) {
            // vector map
            myPreferencesManager.saveIntPreferences("map_setting_type_user",
                    2);
        }

        int map_setting_type_user = myPreferencesManager.loadIntPreferences("map_setting_type_user");

        // A stored non-zero type (1 raster, 2 vector) means the choice is already made. Zero means
        // no choice yet, and the chooser is shown.
        if (map_setting_type_user != 0) {
            // CLEAR_TOP brings an EasyMapActivity already in the task to the top and closes the
            // activities above it, instead of stacking a second instance.
            mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchMap();
            // nothing to choose: this screen has no content to come back to
            finish();

        } else {
            tracker.send(MapBuilder.createEvent("start", "raster or vector map", "loads", null).build());

            setContentView(R.layout.map_type);

            // ========== LOGGER
            // инициализируем логгер
            try {
                // the handler of an earlier creation is closed first: the static logger keeps one
                if (fileHandler != null) {
                    logger.removeHandler(fileHandler);
                    fileHandler.close();
                }

                // Writes mobotex/log.txt on external storage, limited to 1000000 bytes in a single
                // file. With a count of 1, the handler starts the file over once the limit is
                // reached.
                fileHandler = new FileHandler(
                        Environment.getExternalStorageDirectory() + logFilePath,
                        1000000, 1);

                SimpleFormatter formatter = new SimpleFormatter();
                fileHandler.setFormatter(formatter);

                logger.addHandler(fileHandler);

            } catch (SecurityException e) {
                // A failure to open the log file is logged through the same logger, and the
                // chooser is still shown.
                logger.log(Level.SEVERE, "SecurityException", e);

            } catch (IOException e) {
                logger.log(Level.SEVERE, "IOException", e);

            }

            // ============

            TextView vectorMapSizeTextView = (TextView) findViewById(R.id.map_type_vector_offline__map_size);
            TextView vectorMapScaleTextView = (TextView) findViewById(R.id.map_type_vector_map_scale);
            TextView vectorMapRoutingTextView = (TextView) findViewById(R.id.map_type_vector_routing);
            TextView vectorMapSelectTextView = (TextView) findViewById(R.id.map_type_vector_select);
            TextView rasterMapSizeTextView = (TextView) findViewById(R.id.map_type_rast_offline_map_size);
            TextView rasterMapScaleTextView = (TextView) findViewById(R.id.map_type_rast_map_scale);
            TextView rasterMapRoutingTextView = (TextView) findViewById(R.id.map_type_rast_routing);
            TextView rasterMapSelectTextView = (TextView) findViewById(R.id.map_type_rast_select);

            // Every ".zip" in the stored name is removed, so "city.zip" becomes "city".
            mapName = myPreferencesManager.loadStringPreferences("offline_map_name")
                    .replace(".zip", "");

            mapUrl = myPreferencesManager.loadStringPreferences("offline_map_url");

            // Inserts -v2 before the extension, so "city.zip" becomes "city-v2.zip". This is the
            // file startMapDownload fetches.
            mapUrl = mapUrl.replace(".zip", "-v2.zip");

            // the size of the map that startMapDownload downloads (bytes)
            tempString = myPreferencesManager
                    .loadStringPreferences("offline_map_file_size_v2");

            // The size in bytes is shown in megabytes with two decimals: 52428800 becomes 50.00
            // Mb. An empty preference leaves 0, shown as 0.00 Mb. String.format uses the default
            // locale, so some locales show a comma instead of a point.
            float offlineMapSizeFloat = 0;

            if (tempString != null && !tempString.equals("")) {
                offlineMapSizeFloat = Float.valueOf(tempString);
            }

            // initializing colors object
            final ColorsManager colorsManager = new ColorsManager(MapTypeActivity.this);


            // векторная карта нарисовка

            vectorMapSizeTextView.setText(getString(R.string.map_type_size)
                    + String.format("%.2f", (offlineMapSizeFloat / 1048576))
                    + " Mb");
            // The vector scale is fixed at 24 and its offline routing always reads yes, whereas
            // the raster scale comes from preferences.
            vectorMapScaleTextView.setText(getString(R.string.map_type_scale)
                    + "24");
            vectorMapRoutingTextView
                    .setText(getString(R.string.map_type_get_directions_offline)
                            + getString(R.string.default_yes));
            vectorMapSelectTextView.setBackgroundColor(colorsManager.getTitleColor());

            vectorMapSelectTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    tracker.send(MapBuilder.createEvent("start", "vector map", "select", null).build());

                    // The type is saved before the dialog appears, so it stays set even if the
                    // dialog is dismissed without a button.
                    myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);  // vector map

                    AlertDialog.Builder builder = new AlertDialog.Builder(MapTypeActivity.this);
                    builder.setMessage(getString(R.string.download_map));

                    builder.setPositiveButton(getString(R.string.default_ok),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // DownloadManager runs the download in the
                                                // background while the map opens straight away. The
                                                // receiver registered in startMapDownload reacts
                                                // when it completes.
                                                startMapDownload();
                                                launchMap();
                                            }
                                        });
                    builder.setNegativeButton(getString(R.string.default_cancel),
                                        new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel still opens the map, just without downloading.
                            launchMap();
                        }
                    });
                    builder.show();

                }
            });


            // растровая покраска
            tempString = myPreferencesManager.loadStringPreferences("offline_map_file_size_mbtiles");
            // Reset so that a missing raster size shows 0.00 Mb rather than the vector size
            // computed above.
            offlineMapSizeFloat = 0;
            if (tempString != null && !tempString.equals("")) {
                offlineMapSizeFloat = Float.valueOf(tempString);
            }

            // The raster scale is shown exactly as stored, with no formatting.
            tempString = myPreferencesManager.loadStringPreferences("offline_map_scale_mbtiles");

            // рисуем данные об растровой карте
            rasterMapSizeTextView.setText(getString(R.string.map_type_size)
                    + String.format("%.2f", (offlineMapSizeFloat / 1048576))
                    + " Mb");
            rasterMapScaleTextView.setText(getString(R.string.map_type_scale)
                    + tempString);
            rasterMapRoutingTextView
                    .setText(getString(R.string.map_type_get_directions_offline)
                            + getString(R.string.default_no));
            rasterMapSelectTextView.setBackgroundColor(colorsManager.getTitleColor());

            rasterMapSelectTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tracker.send(MapBuilder.createEvent("start", "raster map", "select", null).build());

                    // Raster (1) needs no download here, so the map opens straight away.
                    myPreferencesManager.saveIntPreferences("map_setting_type_user", 1);

                    launchMap();
                }
            });

        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar home button just closes this screen.
            case android.R.id.home:

                Log.d(logTag, "home click");
                MapTypeActivity.this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void onResume() {
        super.onResume();
        Log.d(logTag, "on Resume");

        // setting color on Action Bar
        ActionBar actionBar = getSupportActionBar();

        final ColorsManager colorsManager = new ColorsManager(MapTypeActivity.this);

        // The colour is applied in onResume, so a title colour changed while this screen was
        // hidden shows on return.
        if (actionBar != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    colorsManager.getTitleColor()));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the receiver unregisters itself once the map is downloaded
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
            // registered. That exception is ignored here.
            if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) { }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with activityStop in onStop, so EasyTracker records the span while this screen is
        // visible.
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EasyTracker.getInstance(this).activityStop(this);
    }

}
