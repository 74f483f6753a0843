/*
 * Starts and tracks DownloadManager downloads of vector maps, raster maps and the database into a
 * "mobotex" folder on external storage. beginDownload may first ask about Wi-Fi. startDownload
 * then deletes any old copy, checks free space and enqueues the request. The id that
 * DownloadManager returns is stored in preferences under a key chosen by file type. showProgress
 * polls that stored id on a background thread and updates views on the UI thread, while
 * stopDownload clears the shared volatile downloading flag and removes the download.
 * startDownloadSQLite is a separate path for main.sqlite that needs twice the file size free.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.map_module.BaseMapActivity;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.menu.DownloadButton;
import com.beldario.appid1427.start.StartActivity;

import java.io.File;
import java.util.logging.Logger;

public class DownloadHelper {

    final String LOG_TAG = "DownloadHelper";
    /**
     * File-type codes passed to startDownload, saveEnqueue, getEnqueue and showProgress; any value
     * other than VECTOR_MAP or RASTER_MAP is handled as DB.
     */
    public static final int VECTOR_MAP = 0;
    public static final int RASTER_MAP = 1;
    public static final int DB = 2;

    Activity activity;
    DownloadManager dm;
    MyPreferencesManager myPreferencesManager;
    /**
     * Shared by every poller thread from showProgress. Each poller sets it to true when it starts,
     * and stopDownload sets it to false, which ends all of them at their next check. Being
     * volatile makes a write from another thread visible to the loop.
     */
    public volatile boolean downloading;

    /**
     * This is the one logger cached by Helper.getMyLog, whichever class asked for it first.
     */
    Logger log = Helper.getMyLog(DownloadHelper.class.getName());

    public DownloadHelper(Activity activity) {
        this.activity = activity;
        dm = (DownloadManager) this.activity.getSystemService(Context.DOWNLOAD_SERVICE);
        myPreferencesManager = new MyPreferencesManager(this.activity);
    }

    /**
     * On a shortage this also shows the alert, so callers only need to stop. The block size is
     * widened to long before multiplying, so the product doesn't overflow int on large volumes.
     */
    private boolean isHaveFreeSpace(float sizeInBytes) {
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long freeBytes = (long) sf.getBlockSize() * sf.getAvailableBlocks();

        // Not enough space on the sdcard!
        if (freeBytes < sizeInBytes) {
            showNoSpaceAlert (freeBytes, sizeInBytes);
            return false;
        } else {
            return true;
        }
    }

    /**
     * A null or empty url, or one whose parse throws, leaves uri null, so nothing is enqueued and
     * no id is saved. With isWifi true the request is limited to Wi-Fi; otherwise any network type
     * is allowed.
     */
    private void makeDownloadRequest (String url, String name, boolean isWifi, int fileType) {
        Log.d (LOG_TAG, "file url = "+url);
        Uri uri = null;
        if (url != null && !url.equals("")) {
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                // Incorrect file URL
                return;
            }
        }

        if (uri != null) {
            DownloadManager.Request dlreq = new DownloadManager.Request(uri);
            // not setDestinationInExternalPublicDir: it refuses "/mobotex/" from API 29
            dlreq.setDestinationUri (Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mobotex/", name)));
            if (isWifi) {
                dlreq.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            }
            dlreq.setTitle (activity.getString(R.string.app_name));
            // The enqueue id is the only handle on the download. Saving it under the file type's
            // key lets getEnqueue, showProgress and stopDownload find it later.
            long enqueue = dm.enqueue (dlreq);
            saveEnqueue (enqueue, fileType);
        }
    }

    // This method restarts fragment
    final void registerFragmentForRightDrawer() {
        // Only an EasyMapActivity host has its drawer reloaded; other activities are left alone.
        if (activity instanceof EasyMapActivity) {
            ((EasyMapActivity) activity).reloadRightDrawerFragment();
        }
    }

    // This method reloads button, which is started the downloading progress
    final void registerProgressForMapButton() {
        if (activity instanceof BaseMapActivity) {
            BaseMapActivity baseMapActivity = (BaseMapActivity) activity;
            // The offline map fragment may not exist yet, so it is checked for null before its
            // progress button is reloaded.
            if (baseMapActivity.offlineMapFragment != null) {
                baseMapActivity.offlineMapFragment.reloadProgressButton();
            }
        }
    }

    /**
     * A new download of the same type overwrites the earlier id, so only the latest download is
     * tracked for each type.
     */
    private void saveEnqueue (long enq, int fileType) {
        if (fileType == VECTOR_MAP) {
            Log.d (LOG_TAG, "saved vector enqueue= "+enq);
            myPreferencesManager.saveLongPreferences ("download_helper_enqueue_vector", enq);
        } else if (fileType == RASTER_MAP) {
            Log.d (LOG_TAG, "saved raster enqueue= "+enq);
            myPreferencesManager.saveLongPreferences ("download_helper_enqueue_raster", enq);
        } else {
            // db
            Log.d (LOG_TAG, "saved db enqueue= "+enq);
            myPreferencesManager.saveLongPreferences ("download_helper_enqueue_db", enq);
        }
    }

    private void showNoSpaceAlert (long freeBytes, float sizeInBytes) {
        final AlertDialog.Builder noFreeSpaceDialog = new AlertDialog.Builder(activity);

        // Free space is shown in whole megabytes by integer division, and the needed size with two
        // decimals; e.g. 5242880 bytes needed shows as 5.00 Mb.
        long freeMb = freeBytes / (1024 * 1024);

        noFreeSpaceDialog.setMessage(activity.getString(R.string.map_no_space_1)
                +String.format("%.2f", sizeInBytes /(1024.0f * 1024.0f))+
                " Mb, "+activity.getString(R.string.map_no_space_2)+freeMb+" Mb");

        // The OK button only dismisses the dialog, and nothing is enqueued.
        noFreeSpaceDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        noFreeSpaceDialog.show();
    }

    /**
     * Here isWifi means the download is limited to Wi-Fi, not that Wi-Fi is connected.
     */
    final void startDownload (final float downloadSizeInBytes,
                              final String url, final String name,
                              final boolean isWifi, final int fileType) {

        File file = new File(Environment.getExternalStorageDirectory()+"/mobotex/"+name);
        // The old copy is deleted before the space check, so it is gone even when the download is
        // then refused for lack of space.
        if (file.exists()) {
            file.delete();
        }

        if (isHaveFreeSpace (downloadSizeInBytes)) {
            makeDownloadRequest (url, name, isWifi, fileType);
        }
    }

    /**
     * Once a download has started, this refreshes the map screen's progress button and the right
     * drawer so they can follow it.
     */
    public void beginDownload (final float downloadSizeInBytes,
                               final String url, final String name, final int fileType,
                               final boolean isShowWifiAlert) {
        // check is wifi enable
        ConnectivityManager manager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo wifiNetwork = null;

        if (manager != null) {
            wifiNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        }

        // The prompt appears only when isShowWifiAlert is true and a Wi-Fi interface exists but is
        // not connected. If the system gives no Wi-Fi info, the download starts at once.
        if (isShowWifiAlert && wifiNetwork !=null && !wifiNetwork.isConnected()) {
            AlertDialog.Builder wifiDialog = new AlertDialog.Builder(activity);
            wifiDialog.setMessage(activity.getString(R.string.default_no_wifi));
            wifiDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Confirming accepts a download without Wi-Fi, so isWifi is false and mobile
                    // data may be used.
                    startDownload(downloadSizeInBytes, url, name, false, fileType);
                    // reload progress button in map screen
                    registerProgressForMapButton();
                    registerFragmentForRightDrawer();
                }
            });

            wifiDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling starts nothing; a map activity only refreshes its offline status.
                    if (activity instanceof BaseMapActivity) {
                        ((BaseMapActivity)activity).updateOfflineStatus();
                    }
                }
            });
            wifiDialog.show();

        } else {
            // Reached when Wi-Fi is connected, when no Wi-Fi info exists, or when the alert is
            // off. In each case isWifi is true, so the request is limited to Wi-Fi networks.
            startDownload(downloadSizeInBytes, url, name, true, fileType);
            // reload progress button in map screen
            registerProgressForMapButton();
            registerFragmentForRightDrawer();
        }
    }

    public DownloadManager getDownloadManager() {
        return dm;
    }

    /**
     * Reads back the id saved by saveEnqueue or startDownloadSQLite. What comes back when nothing
     * was saved depends on MyPreferencesManager.
     */
    public long getEnqueue(int fileType) {
        if (fileType == VECTOR_MAP) {
            return myPreferencesManager.loadLongPreferences("download_helper_enqueue_vector");
        } else if (fileType == RASTER_MAP) {
            return myPreferencesManager.loadLongPreferences("download_helper_enqueue_raster");
        } else {
            return myPreferencesManager.loadLongPreferences("download_helper_enqueue_db");
        }
    }

    /**
     * Polls once per second on a new thread and re-reads the id each pass. It stops on success or failure,
     * when the id has no row (removed or unknown), or when downloading is cleared. Views are
     * touched only through runOnUiThread.
     */
    public Thread showProgress (final ProgressBar progressBar, final TextView textProgress,
                                final DownloadButton button, final int objectType) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                Log.d(LOG_TAG, "START NEW THREAD");

                int percent = 0;
                // ends this poller only; downloading (cleared by stopDownload) ends them all
                boolean done = false;

                // Setting the flag here lets a new poller run even after an earlier stopDownload
                // has cleared it.
                downloading = true;

                while (downloading && !done) {
                    // The sleep also comes before the first query, so the first update arrives
                    // about a second after the start.
                    SystemClock.sleep (1000);
                    DownloadManager.Query downloadQuery = new DownloadManager.Query();

                    // check raster or vector maps
                    long enqueue = getEnqueue(objectType);
                    Log.d (LOG_TAG, "enqueue = "+enqueue);
                    //set the query filter to our previously Enqueued download
                    downloadQuery.setFilterById(enqueue);

                    //Query the download manager about downloads that have been requested.
                    Cursor cursor = dm.query(downloadQuery);
                    if(cursor.moveToFirst()){
                        final int bytesSoFar = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        final int totalSize = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                        int status = cursor.getInt(cursor
                                .getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // A final status still gets one last UI update below before the loop
                        // exits.
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            done = true;
                        }

                        // The product is widened to long so bytesSoFar * 100 can't overflow int,
                        // and an unknown or zero total gives 0. For example, 3000000 of 12000000
                        // bytes gives 25.
                        percent = totalSize > 0 ? (int) (((long) bytesSoFar * 100L)/ (long) totalSize) : 0;

                        // Copied into a final local so the UI runnable can capture it.
                        final int finalPercent = percent;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The views are left unchanged once bytesSoFar equals totalSize,
                                // so a finished download is not redrawn as in progress. Until then
                                // the button gets type "cancel" with the percent.
                                if (button != null && bytesSoFar != totalSize) {
                                    button.setType("cancel", finalPercent);
                                }
                                if(progressBar != null && bytesSoFar != totalSize){
                                    progressBar.setProgress(finalPercent);
                                }
                                if(textProgress != null && bytesSoFar != totalSize){
                                    textProgress.setText(finalPercent+"%");
                                }
                            }
                        });
                    } else {
                        done = true;
                    }
                    // The cursor is closed on every pass, whether or not it had a row.
                    cursor.close();
                }
            }
        });
        // The thread is returned so callers can hold it. It ends through the downloading flag or
        // its own end conditions; SystemClock.sleep ignores interrupts.
        thread.start();

        return thread;
    }

    // special case for downloading SQLite main.sqlite database
    public void startDownloadSQLite (EasyTracker tracker, float downloadSizeInBytes, String url) {
        // check is free space in device is enough to download main.sqlite
        StatFs sf = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // Free space must be at least twice the download size, e.g. 150 Mb free for a 75 Mb file.
        // The block size is widened to long first.
        long freeBytes = (long) sf.getBlockSize() * sf.getAvailableBlocks();
        // freeMb is used only in the alert text.
        long freeMb = freeBytes / (1024 * 1024);
        // Not enough space on the sdcard!
        if (freeBytes < 2 * downloadSizeInBytes) {
            // if mainmenu table exists continue work
            String databaseName = "user_db.sqlite";
            // The existing main.sqlite is looked for in the app's database folder, found through
            // the path of user_db.sqlite.
            File f = activity.getDatabasePath(databaseName);
            String destPath = f.getParent();
            File to = new File(destPath, "main.sqlite");
            MainMenu mainMenu = new MainMenu(activity, new Settings().getDbFileName(activity));
            // With too little space the app can still go on if a non-empty main.sqlite already
            // exists there, the host is StartActivity and the main menu table exists. Startup then
            // finishes on the old data.
            if (to.exists() && to.length()>0 && activity instanceof StartActivity && mainMenu.isTableExists()) {
                Log.d (LOG_TAG, "to.length()= "+to.length());
                // The tracking events record which of the two no-space branches was taken.
                tracker.send(MapBuilder.createEvent("start", "db updater", "start download - no free space have database", null).build());
                StartActivity startActivity = (StartActivity) activity;
                startActivity.finishStart();
            } else {
                tracker.send(MapBuilder.createEvent("start", "db updater", "start download - no free space no database", null).build());
                // show alert
                final AlertDialog.Builder noFreeSpaceDialog = new AlertDialog.Builder(activity);
                noFreeSpaceDialog.setMessage(activity.getString(R.string.map_no_space_1)
                        +String.format("%.2f", 2 * downloadSizeInBytes /(1024.0f * 1024.0f))+
                        " Mb, "+activity.getString(R.string.map_no_space_2)+freeMb+" Mb");

                noFreeSpaceDialog.setPositiveButton ("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (activity instanceof StartActivity) {
                            StartActivity startActivity = (StartActivity) activity;
                            // No download was enqueued, so the start screen's download receiver is
                            // unregistered before the activity finishes.
                            activity.unregisterReceiver(startActivity.downloadReceiver);
                        }
                        activity.finish();
                    }
                });
                noFreeSpaceDialog.show();
            }
            // The MainMenu helper is created only when space is short, and it is closed on both of
            // those branches.
            mainMenu.closeDatabase();
        } else {
            // With enough space, main.sqlite is enqueued with no Wi-Fi limit and no earlier file
            // deletion. Its id goes under the same db key that saveEnqueue uses for DB.
            DownloadManager.Request dlreq = new DownloadManager.Request(Uri.parse(url));
            // not setDestinationInExternalPublicDir: it refuses "/mobotex/" from API 29
            dlreq.setDestinationUri (Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/mobotex/", "main.sqlite")));
            dlreq.setTitle (activity.getString(R.string.app_name));
            long enqueue = dm.enqueue (dlreq);
            myPreferencesManager.saveLongPreferences ("download_helper_enqueue_db", enqueue);
        }
    }

    // the stop of download also stop Thread which are querying DownloadManager progress
    public void stopDownload (int objectType) {
        // The flag is cleared before removal, so every showProgress poller exits at its next
        // check, not only the one for this type. Removing the id also makes later queries for it
        // return no row.
        downloading = false;
        dm.remove (getEnqueue(objectType));
    }
}
