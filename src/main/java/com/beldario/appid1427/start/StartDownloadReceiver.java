/*
 * Listens for download manager broadcasts during the start screen and acts on the database
 * download whose id DownloadHelper holds at index 2. On a successful status it starts
 * CopyDatabaseService with the stored hash, unregisters itself and clears the downloadReceiver
 * field of StartActivity. On any other status it reports the error code and device model and lets
 * StartActivity.checkDatabase recover. The four-argument constructor supplies the tracker,
 * activity, helper and preferences that onReceive relies on.
 */
package com.beldario.appid1427.start;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.util.Log;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.helper.DownloadHelper;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.util.logging.Logger;

public class StartDownloadReceiver extends BroadcastReceiver {

    final String tag = "StartDownloadReceiver";
    Logger logger = Helper.getMyLog(StartDownloadReceiver.class.getName());
    DownloadHelper downloadHelper;
    EasyTracker tracker;
    Activity activity;

    public StartDownloadReceiver() {
    }

    /**
     * Sent as the newHash extra to CopyDatabaseService; stays empty unless setHash is called.
     */
    String hash = "";

    public void setHash(String hash) {
        this.hash = hash;
    }

    MyPreferencesManager preferences;

    public StartDownloadReceiver(EasyTracker tracker, Activity activity, DownloadHelper downloadHelper, MyPreferencesManager preferences) {
        this.tracker = tracker;
        this.downloadHelper = downloadHelper;
        this.preferences = preferences;
        this.activity = activity;
    }

    /**
     * Filters by the stored id rather than the id carried in the broadcast; the caller closes the
     * returned cursor.
     */
    private Cursor queryDownload() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadHelper.getEnqueue(2));
        return downloadHelper.getDownloadManager().query(query);
    }

    private void reportDownloadError(Cursor c, int columnIndex) {
        tracker.send(MapBuilder.createEvent("start", "db updater", "finish download with error", null).build());
        tracker.send(MapBuilder.createEvent("start", "db updater", "finish download with error=" + c.getInt(columnIndex) + ", device name= " + Build.MODEL + "(" + Build.MANUFACTURER + Build.PRODUCT + ")", null).build());

        // The field is cleared before checkDatabase because checkDatabase may call finishStart,
        // which would otherwise unregister this receiver and make the unregister below throw.
        if (activity instanceof StartActivity) {
            ((StartActivity) activity).downloadReceiver = null; // unregistered here, not again by finishStart
            ((StartActivity) activity).checkDatabase(); // если не удалось обновить бд - проверяем на наличие
            activity.unregisterReceiver(this);
        }
    }

    private void startCopyService() {
        Intent intent = new Intent(activity, CopyDatabaseService.class);
        intent.putExtra("newHash", hash);
        activity.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // The literal equals DownloadManager.ACTION_DOWNLOAD_COMPLETE.
        if ("android.intent.action.DOWNLOAD_COMPLETE".equals(action)) {

            tracker.send(MapBuilder.createEvent("start", "db updater", "finish download action is COMPLETE", null).build());

            Cursor c = queryDownload();
            if (c.moveToFirst()){
                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);

                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                    Log.d(tag, "Все успешно скачали");

                    tracker.send(MapBuilder.createEvent("start", "db updater", "finish download success", null).build());
                    startCopyService();
                    activity.unregisterReceiver(this);
                    // Clearing the field after unregistering keeps finishStart from unregistering
                    // this receiver a second time.
                    if (activity instanceof StartActivity) ((StartActivity) activity).downloadReceiver = null;

                }else {
                    reportDownloadError(c, columnIndex);
                }

            } else {
                // An empty result only sends an event; the receiver stays registered and no
                // fallback runs.
                tracker.send(MapBuilder.createEvent("start", "db updater", "cursor is null", null).build());
            }
            c.close();

        }
        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Log.d(tag, "ACTION_NOTIFICATION_CLICKED");
        }
    }

}
