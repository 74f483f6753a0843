/*
 * Runs the launch screen: it checks that the system download manager is enabled, copies and
 * unpacks a bundled offline map into a folder on external storage, requests the main JSON, and
 * downloads or restores the SQLite database before closing itself. Control passes from onCreate to
 * a background map task, and that task's onPostExecute calls loadMainJson. startDatabaseDownload
 * registers a StartDownloadReceiver, which either hands off to a copy service or falls back to
 * checkDatabase. finishStart ends the flow once, guarded by the finished flag, and can be reached
 * from the launch timer, checkDatabase or other callers. Map file names on external storage are
 * built from appId, so onCreate sets appId before any map step runs.
 */
package com.beldario.appid1427.start;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.DownloadHelper;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.network.start.MainJsonRequest;
import com.beldario.appid1427.network.start.MainJsonService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.simple.parser.ParseException;

import retrofit.client.Response;

public class StartActivity extends Activity {
    final String tag = "StartActivity";
    public StartDownloadReceiver downloadReceiver;
    public StartLauncher launcher;
    public boolean finishing = false;
    MyPreferencesManager preferences;
    Intent easyMapIntent;
    int counter = 0;
    /**
     * Set by the first finishStart call; later calls return at once, and checkDatabase also tests
     * it before finishing.
     */
    boolean finished = false;
    TextView statusText;
    Logger logger = Helper.getMyLog(StartActivity.class.getName());
    ProgressBar progressBar;
    ProgressBar dbProgressBar;
    TextView progressText;

    org.json.simple.JSONArray loader;


    /**
     * Expected byte length of the downloaded main.sqlite; checkDatabase reuses that file only when
     * its length equals this value and is not zero.
     */
    float dbFileSize = 0.0f;
    /**
     * Preference key for the stored database hash of this app, e.g. appId 42 gives sqlite_hash_42;
     * stays empty until onCreate sets it.
     */
    protected String hashKey = "";
    protected String appId = "";
    EasyTracker tracker;
    DownloadHelper downloadHelper;
    String newHash;
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.info("User language is "+Locale.getDefault().getLanguage());
        tracker = EasyTracker.getInstance(this);
        tracker.send(MapBuilder.createEvent("start", "loads counter", "loads", null).build());

        preferences = new MyPreferencesManager(this);

        easyMapIntent = new Intent(this, EasyMapActivity.class);
        downloadHelper = new DownloadHelper(this);

        Settings settings = new Settings();
        appId = settings.getAppId(this);
        hashKey = "sqlite_hash_" + appId;

        setContentView(R.layout.start);
        progressBar = (ProgressBar) findViewById(R.id.start_progressBar);
        dbProgressBar = (ProgressBar) findViewById(R.id.start_progressBarDb);
        progressText = (TextView) findViewById(R.id.start_progressBarDb_int);

        RelativeLayout mainLayout = (RelativeLayout) findViewById(R.id.start_main_layout);
        ColorsManager colorsManager = new ColorsManager(this);
        int menuTitlesColor = colorsManager.getTitleColor();
        // A title color of 0 keeps the layout's own background; any other value replaces it.
        if (menuTitlesColor != 0) {
            mainLayout.setBackgroundColor(menuTitlesColor);
        }

        TextView textView = (TextView) findViewById(R.id.start_text);
        textView.setText(this.getString(R.string.app_name));
        statusText = (TextView) findViewById(R.id.start_launchstatus);
        launcher = new StartLauncher(this, tracker);

        // When the download manager is off, nothing else starts: both dialog buttons finish the
        // activity, so the map copy and JSON request never run in that case.
        boolean isDownloadEnabled = isDownloadManagerEnabled();
        if (!isDownloadEnabled) {
            tracker.send(MapBuilder.createEvent("start", "download manager", "not active", null).build());
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Download Manager not active. Activate?");
            builder.setPositiveButton(this.getString(R.string.default_ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tracker.send(MapBuilder.createEvent("start", "download manager", "try active", null).build());
                    // Settings open before finish so the user lands on the downloads page; the
                    // next launch runs this check again.
                    openDownloadSettings();
                    finish();
                }
            });

            builder.setNegativeButton(this.getString(R.string.start_close_app), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tracker.send(MapBuilder.createEvent("start", "download manager", "close app", null).build());
                    finish();
                }
            });
            // Not cancelable, so back or outside taps cannot dismiss it and leave the screen with
            // no flow running.
            builder.setCancelable(false);
            builder.show();
        } else {
            ensureDataDirectory(); // создание папки файлов, если её нет
            // The folder must exist before startMapCopyTask writes the zip into it; the status
            // timer is scheduled first and runs independently of the map task.
            showReceivingDataStatus();
            startMapCopyTask();
        }
    }

    final void openDownloadSettings() {
        try {
            // Opens the app details page of the system downloads provider, where the user can
            // enable it.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + "com.android.providers.downloads"));
            startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Intent intent =
                    new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            startActivity(intent);
        }
    }

    private boolean isDownloadManagerEnabled() {
        String packageName = "com.android.providers.downloads";
        int dmstate = getPackageManager().getApplicationEnabledSetting(packageName);

        // The three disabled states count as off; the default and enabled states count as on.
        if (dmstate == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                dmstate == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED ||
                dmstate == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            return false;
        }
        return true;
    }

    private void showReceivingDataStatus() {
        statusText.setText(R.string.start_begin_receive_data);
        // The Handler binds to the looper of the calling thread, here the main thread, so the
        // check runs on the UI thread 1500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int type = preferences.loadIntPreferences("is_db_need_update");
                // A non-empty stored hash together with is_db_need_update equal to 0 finishes the
                // start without waiting for the JSON or a download; any other combination lets the
                // flow continue.
                if (!preferences.loadStringPreferences(hashKey).equals("") && type == 0) {
                    Log.d(tag, "Launch by timer");
                    finishStart();
                }
            }
        }, 1500); // ms
    }

    /**
     * Returns the json-simple value parsed from the response body, or null when the response or
     * its body is null or the body cannot be parsed, so callers have to handle null.
     */
    Object parseResponse(Response response) {

        Object result = null;
        String bodyString;
        if (response != null)
            {
                com.beldario.appid1427.network.Helper helper = new com.beldario.appid1427.network.Helper();
                bodyString = helper.getMyBodyString(response);
                if (bodyString == null) {
                    Log.d(tag, "Body is null");
                    return result;
                }
            }
        else return result;
        org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
        try {
            result = parser.parse(bodyString);
        } catch (ParseException le) {
        }
        return result;
    }

    /**
     * Directory entries are created only if missing; file entries get their parent folders created
     * first, since an archive need not list a directory before its files.
     */
    private void extractEntry(ZipFile zipFile, ZipEntry entry, String destinationPath) throws IOException {
        if (entry.isDirectory()) {
            File fullDirPath = resolveEntryFile(destinationPath, entry);
            if (!fullDirPath.exists())
                createDirectory(fullDirPath);
        } else {
            File targetFile = resolveEntryFile(destinationPath, entry);
            File targetDirectory = targetFile.getParentFile();

            if (!targetDirectory.exists())
                createDirectory(targetDirectory);

            Log.d(tag, "Extracting: " + entry);
            BufferedInputStream bis = new BufferedInputStream(zipFile.getInputStream(entry));

            // FileOutputStream overwrites any file already at the target path.
            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetFile));

            try {
                org.apache.commons.io.IOUtils.copy(bis, bos);
            } finally {
                // Closing the buffered output flushes its remaining bytes into the file.
                bos.close();
                bis.close();
            }
        }
    }

    /**
     * Maps an entry name to a canonical file inside destinationPath and rejects any that resolve
     * elsewhere. With base /sd/m, the entry ../x resolves to /sd/x, fails the prefix /sd/m/ and
     * throws IOException; the trailing separator also stops a sibling such as /sd/mx from passing.
     */
    private File resolveEntryFile(String destinationPath, ZipEntry entry) throws IOException {
        File baseDir = new File(destinationPath).getCanonicalFile();
        File target = new File(baseDir, entry.getName()).getCanonicalFile();
        String basePath = baseDir.getPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base folder itself is accepted, since an entry naming the root resolves exactly to
        // basePath.
        if (!target.getPath().equals(basePath) && !target.getPath().startsWith(prefix)) {
            throw new IOException("Entry is outside of the target dir: " + entry.getName());
        }
        return target;
    }

    /**
     * Copies the bundled asset offlineMap<appId>-v2.zip into the app folder under zipFileName and
     * returns false on any IOException, so startMapCopyTask then skips the unzip.
     */
    private boolean copyMapAsset(String zipFileName) {
        try {
            String filenameOrigin = "offlineMap" + appId + "-v2" + ".zip";

            InputStream inputStream = getAssets().open(filenameOrigin);
            String destination = android.os.Environment.getExternalStorageDirectory() + "/mobotex/";
            String copyPath = destination + zipFileName;
            OutputStream out = new FileOutputStream(copyPath);
            // Чтение файла
            byte[] buffer = new byte[1024];
            int read;
            // read returns -1 at the end of the stream, which stops the loop; each pass writes
            // only the bytes actually read.
            while ((read = inputStream.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            out.flush();
            out.close();

            inputStream.close();

            return true;
        } catch (IOException e) {
            Log.d(tag, "Map copy IOException");
            return false;
        }
    }

    /**
     * mkdirs also returns false when the path already exists, so callers test exists first; the
     * RuntimeException is turned into a false result by unzipFile.
     */
    private void createDirectory(File dir) {
        Log.d(tag, "Creating dir " + dir.getName());
        if(!dir.mkdirs())
            throw new RuntimeException("Can not create dir " + dir);
    }

    /**
     * The zip is deleted only after a full extraction, so a failed unzip leaves the archive in
     * place.
     */
    private boolean unzipMapFile(String zipFileName) {
        String filelocation = android.os.Environment.getExternalStorageDirectory() + "/mobotex/" + zipFileName;
        File zip = new File(filelocation);
        boolean unzipOk = unzipFile(zip);
        if (unzipOk) {
            zip.delete();
            return true;
        } else
            return false;
    }

    /**
     * Below Lollipop the request goes through RoboSpice, started here and cached under the key
     * main_json for 604800000 ms, seven days; newer versions use MyTaskGet on the center menu URL
     * instead.
     */
    final void loadMainJson() {
            tracker.send(MapBuilder.createEvent("start", "main json", "start download", null).build());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                spiceManager.start(this);
                MainJsonRequest mainJsonRequest = new MainJsonRequest("1427");
                spiceManager.execute(mainJsonRequest, "main_json", 604800000L, new MainJsonRequestListener(this));
            } else {
                new MyTaskGet(this, "StartActivity").execute(new Settings().getCenterMenuUrl(this));
            }
    }

    /**
     * Pairs with the start call in loadMainJson; only the pre-Lollipop path uses the spice
     * manager.
     */
    final void stopSpiceService() {
        spiceManager.shouldStop();
    }

    /**
     * The map counts as present only when the folder offlineMap<appId>-gh exists and holds
     * offlineMap<appId>.map; e.g. appId 5 needs offlineMap5-gh/offlineMap5.map.
     */
    final boolean isMapExists() {
        String filenameOffline = "offlineMap" + appId + "-gh";
        File offlineMap = new File(android.os.Environment.getExternalStorageDirectory() + "/mobotex/" + filenameOffline);
        if (offlineMap.isDirectory()) {
            File mapFile = new File(android.os.Environment.getExternalStorageDirectory() + "/mobotex/" + filenameOffline + "/" + "offlineMap" + appId + ".map");
            if (mapFile.exists()){
                Log.d("StartActivity", "Map exist");
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the folder was missing and mkdirs created it; an existing folder or a
     * failed mkdirs both give false.
     */
    private boolean ensureDataDirectory() {
        String destination = android.os.Environment.getExternalStorageDirectory() + "/mobotex/";
        File f = new File(destination);
        if (!f.isDirectory()) {
            return f.mkdirs();
        }
        return false;
    }


    /**
     * The copy and unzip run off the main thread; onPostExecute runs on the UI thread and calls
     * loadMainJson whether or not the map was copied.
     */
    protected void startMapCopyTask() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                if (!isMapExists()) {
                    String fileName = "offlineMap" + appId + ".zip";
                    // The && short-circuits, so a failed asset copy never attempts the unzip.
                    if (copyMapAsset(fileName) && unzipMapFile(fileName)) {
                        Log.d("StartActivity", "Map copied success");
                    } else
                        Log.d("StartActivity", "Map not copied");
                } else
                    Log.d("StartActivity", "Map not copied");
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                loadMainJson();
            }
        };
        // From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor;
        // the thread pool lets this copy run beside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
        } else {
            task.execute();
        }
    }

    /**
     * A null or empty sqliteUrl does nothing. The receiver gets the hash in the field newHash,
     * and keeps its own "" when the field is null.
     */
    protected void startDatabaseDownload(float fileDataSize, String sqliteUrl) {
        if (sqliteUrl != null && !sqliteUrl.equals("")) {
            Log.d(tag, "fileDataSize = " + fileDataSize);
            Log.d(tag, "sqliteUrl = " + sqliteUrl);
            downloadReceiver = new StartDownloadReceiver(tracker, this, downloadHelper, preferences);
            if (this.newHash != null) {
                downloadReceiver.setHash(this.newHash);
            }

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            // The receiver is registered before the network check, so on the offline path it also
            // stays registered until finishStart or onDestroy removes it.
            registerReceiver(downloadReceiver, intentFilter);

            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo i = cm.getActiveNetworkInfo();
            // All three conditions must hold to start the download; otherwise each failing cause
            // is reported on its own and the code falls back to checkDatabase.
            if (i != null && i.isConnected() && i.isAvailable()) {
                Log.d(tag, "startDownloadingDatabase");

                tracker.send(MapBuilder.createEvent("start", "db updater", "start download", null).build());

                downloadHelper.startDownloadSQLite(tracker, fileDataSize, sqliteUrl);

                dbProgressBar.setVisibility(View.VISIBLE);
                progressText.setVisibility(View.VISIBLE);
                // Index 2 is the same one StartDownloadReceiver passes to getEnqueue.
                progressThread = downloadHelper.showProgress(dbProgressBar, progressText, null, 2);

            } else {
                if (i == null)
                    tracker.send(MapBuilder.createEvent("start", "db updater", "start download, connection failed, i==null", null).build());
                if (i != null && !i.isConnected())
                    tracker.send(MapBuilder.createEvent("start", "db updater", "start download, connection failed, i.isConnected==false", null).build());
                if (i != null && !i.isAvailable())
                    tracker.send(MapBuilder.createEvent("start", "db updater", "start download, connection failed, i.isAvailable==false", null).build());

                checkDatabase();
            }
        }
    }

    /**
     * Extracts every entry into the zip's own folder and returns true only when all of them
     * succeed; any exception, including the RuntimeException from createDirectory or the
     * outside-target IOException, yields false, and entries already written stay on disk.
     */
    public boolean unzipFile(File zip) {
        String unzipPath = zip.getParent();
        boolean unzipOk = false;
        // try-with-resources closes the ZipFile on both success and failure.
        try (ZipFile zipFile = new ZipFile(zip)) {
            // Enumeration of zip archive file
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = entries.nextElement();
                extractEntry(zipFile, ze, unzipPath);
            }
            unzipOk = true;
        } catch (IOException e) {
        } catch (Exception e) {
        }
        return unzipOk;
    }

    /**
     * Progress display thread from DownloadHelper; onResume starts a new one when this is null or
     * has ended.
     */
    Thread progressThread;

    /**
     * Runs once: it fills the bar, stores map_setting_type_user as 2, opens the map screen only
     * when the launching intent asked for it, unregisters the receiver and closes.
     * downloadReceiver is not cleared, so the second unregister in onDestroy lands in its catch.
     */
    public void finishStart() {
        if (!finished) {
            finished = true;
            progressBar.setProgress(100);
            preferences.saveIntPreferences("map_setting_type_user", 2);
            if (this.getIntent().getBooleanExtra("is_need_easymap_activity", false)) {
                Log.d(tag, "Start MainActivity");
                easyMapIntent.putExtra("map_trigger", "offline_map");
                startActivity(MainStart.nextScreen(this, easyMapIntent));
            }

            if (downloadReceiver != null) {
                unregisterReceiver(downloadReceiver);
            }
            finish();
        }
    }

    /**
     * Looks for a usable database without a fresh download, trying the installed table, then the
     * downloaded main.sqlite, then the bundled asset, and shows a close-or-retry dialog when all
     * of them fail.
     */
    protected void checkDatabase() {
        tracker.send(MapBuilder.createEvent("start", "installation db error", "loads", null).build());
        MainMenu db = new MainMenu(this, new Settings().getDbFileName(this));// с указанием имени БД
        if (db.isTableExists()) {
            tracker.send(MapBuilder.createEvent("start", "installation db error", "db exist", null).build());
            SparseArray<HashMap<String, String>> subs = db.select(new String[]{"id"});
            db.closeDatabase();
            // Only a table with at least one id row finishes the start here; an empty table falls
            // through to the final close without finishing.
            if (subs.size() > 0) {
                if (!finished) {
                    finishStart();
                }
            }
        } else {
            tracker.send(MapBuilder.createEvent("start", "installation db error", "db isn't exist", null).build());
            File receiveFile = new File(Environment.getExternalStorageDirectory().getPath() + "/mobotex/" + "main.sqlite");
            // File.length gives 0 for a missing file, so a missing or empty file never matches;
            // the file is reused only when its length equals dbFileSize.
            if (receiveFile.length() != 0 && receiveFile.length() == dbFileSize) {
                tracker.send(MapBuilder.createEvent("start", "installation db error", "db file exist", null).build());
                UserTable userTable = new UserTable(this);
                userTable.closeDatabase();
                String path = this.getDatabasePath("user_db.sqlite").getParent();
                java.io.File databaseDirFile = new java.io.File(path);

                try {
                    // The file keeps the name main.sqlite and lands in the folder that
                    // getDatabasePath reports for user_db.sqlite.
                    org.apache.commons.io.FileUtils.copyFileToDirectory(receiveFile, databaseDirFile);
                    tracker.send(MapBuilder.createEvent("start", "installation db error", "db file exist copy complete", null).build());
                    Log.d(tag, "Копирование выполнено");
                    finishStart();
                    db.closeDatabase();
                    return;
                } catch (IOException e) {
                    Log.d(tag, "Ошибка копирования");
                    tracker.send(MapBuilder.createEvent("start", "installation db error", "db file exist copy error", null).build());
                }
            }
            // Reached when the table is missing and the downloaded file was absent, had the wrong
            // size or failed to copy.
            db.copyDatabaseFromAsset();
            if (db.isTableExists()) {
                tracker.send(MapBuilder.createEvent("start", "installation db error", "db exist, copied", null).build());
                finishStart();
                db.closeDatabase();
                return;
            } else {
                tracker.send(MapBuilder.createEvent("start", "installation db error", "db isn't exist, copied fail", null).build());
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getResources().getString(R.string.installation_error));
                builder.setPositiveButton(getResources().getString(R.string.start_close_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.default_try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry restarts the whole flow with a new StartActivity instance, which gets
                        // this one's extras (is_need_easymap_activity opens the map at the end).
                        StartActivity.this.finish();
                        Intent intent = new Intent(StartActivity.this, StartActivity.class);
                        intent.putExtras(getIntent());
                        StartActivity.this.startActivity(intent);
                    }
                });

                // Диалог нужно создавать/показывать в главном потоке UI
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        builder.show();
                    }
                });

            }


        }
        db.closeDatabase();
    }

    public StartActivity() {

    }

    /**
     * Bound to MainJsonService; loadMainJson is where it is started.
     */
    protected com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(MainJsonService.class);

    @Override
    public void onDestroy() {
        Log.d("StartActivity", "onDestroy");
        super.onDestroy();
        // the receiver is unregistered by finishStart or by itself, else here
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is no longer
            // registered, and that case is ignored.
            if (downloadReceiver != null) unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) { }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "on Resume");
        // The condition reduces to a missing or finished thread, so returning to the screen never
        // starts a second display thread while one is alive.
        if (progressThread == null || (progressThread != null && !progressThread.isAlive())) {
            progressThread = downloadHelper.showProgress(dbProgressBar, progressText, null, 2);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
