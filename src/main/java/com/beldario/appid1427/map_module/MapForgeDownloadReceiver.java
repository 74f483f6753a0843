/*
 * Reacts to DownloadManager broadcasts. A notification click opens NotificationActivity. A
 * completion is checked against the vector map download id; on success the receiver unregisters
 * itself and UnzipTask extracts the archive off the main thread. The static unzipping flag is set
 * before the task starts and cleared in onPostExecute for either outcome. After that, the settings
 * screen or map screen that owns the receiver updates its state.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.beldario.appid1427.helper.DownloadHelper;
import com.beldario.appid1427.helper.NotificationActivity;
import com.beldario.appid1427.helper.UnZipHelper;
import com.beldario.appid1427.preferences.SettingsActivity;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Waits for the vector map download (/mobotex/<mapName>.zip), unzips it next to itself (giving
 * <mapName>-gh/<mapName>.map and the routing graph) and refreshes the screen that started it.
 */
public class MapForgeDownloadReceiver extends BroadcastReceiver {
    /**
     * Shared by every receiver instance; volatile so a read on any thread sees the latest write.
     */
    static volatile boolean unzipping;
    final Activity activity;
    final DownloadHelper downloadHelper;
    final String mapName;

    public MapForgeDownloadReceiver(Activity activity, DownloadHelper downloadHelper, String mapName) {
        this.activity = activity;
        this.downloadHelper = downloadHelper;
        this.mapName = mapName;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
            activity.startActivity(new Intent(activity, NotificationActivity.class));
            return;
        }
        if (!DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction()))
            return;
        Cursor cursor = downloadHelper.getDownloadManager().query(
                new DownloadManager.Query().setFilterById(downloadHelper.getEnqueue(DownloadHelper.VECTOR_MAP)));
        // The query is filtered by the vector map's enqueue id, so a completion broadcast for
        // another download still checks the vector map. Unless that row exists and its status is
        // successful, nothing is done.
        boolean success = cursor != null && cursor.moveToFirst()
                && cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL;
        if (cursor != null)
            cursor.close();
        if (!success)
            return;
        // Unregistering happens only on success, so failed or unrelated completions leave the
        // receiver listening. The map activity's reference to it is cleared as well.
        activity.unregisterReceiver(this);
        if (activity instanceof BaseMapActivity)
            ((BaseMapActivity) activity).downloadReceiver = null;
        // Set before execute, so the flag covers the whole time the task is queued and running.
        unzipping = true;
        new UnzipTask().execute(new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + ".zip"));
    }

    private class UnzipTask extends AsyncTask<File, Void, Boolean> {
        @Override
        protected Boolean doInBackground(File... files) {
            try {
                ZipFile zip = new ZipFile(files[0]);
                for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); )
                    UnZipHelper.unzipEntry(zip, e.nextElement(), files[0].getParent());
                zip.close();
                // The archive is deleted only after all entries are extracted; an IOException
                // leaves it in place and returns false.
                files[0].delete();
                return true;
            } catch (IOException e) {
                Log.d("MapForgeDownloadReceiver", "unzip failed " + e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean done) {
            // Cleared for both results, since done is not consulted.
            unzipping = false;
            if (activity instanceof SettingsActivity)
                ((SettingsActivity) activity).updateVectorButton();
            if (activity instanceof BaseMapActivity) {
                BaseMapActivity mapActivity = (BaseMapActivity) activity;
                mapActivity.updateOfflineStatus();
                // The offline map is refreshed only when its fragment exists and is visible.
                if (mapActivity.offlineMapFragment != null && mapActivity.offlineMapFragment.isVisible())
                    mapActivity.offlineMapFragment.refresh();
            }
        }
    }
}
