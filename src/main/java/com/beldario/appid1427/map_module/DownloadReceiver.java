/*
 * Reacts to download-manager broadcasts for the fragment's raster map. When a download completes,
 * it checks the status of the raster download. On success it marks the map as loaded, rebuilds the
 * map view from the new file, centres it and unregisters itself, and a delayed runnable then
 * refreshes the download controls. A click on the download notification opens NotificationActivity
 * through a pending intent. The fragment's registerDownloadReceiver creates this receiver and
 * stores it in the same downloadReceiver field that is unregistered here.
 */
package com.beldario.appid1427.map_module;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.beldario.appid1427.helper.DownloadHelper;
import com.beldario.appid1427.helper.NotificationActivity;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.logging.Level;

class DownloadReceiver extends BroadcastReceiver {
  
    final MapOsmDroidFragment fragment;

    DownloadReceiver(MapOsmDroidFragment mapFragment) {
       fragment = mapFragment;

    }

    public void onReceive(Context context, Intent intent) {
        Log.d("MapOsmDroidFragment", "ACTION");

        String action = intent.getAction();
         if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

            DownloadManager.Query query = new DownloadManager.Query();
            // Only the raster map download is looked up. Broadcasts for other
            // downloads find no row and are ignored.
            query.setFilterById(fragment.downloadHelper.getEnqueue(DownloadHelper.RASTER_MAP));
            Cursor cursor = fragment.downloadHelper.getDownloadManager().query(query);


            if (cursor.moveToFirst()) {
                // DOWNLOAD_COMPLETE is also broadcast for failed downloads, so any status other
                // than STATUS_SUCCESSFUL leaves the map and the receiver as they are.
                if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    fragment.mapActivity.easyTracker.send(MapBuilder.createEvent("map", "raster", "end download", null).build());

                    // The key includes the map file name, so the loaded flag is kept per map file.
                    fragment.preferences.saveIntPreferences("map_is_loaded_" + fragment.mapFileName, 1);

                    ((ViewGroup) fragment.mapView.getParent()).removeView(fragment.mapView);
                    // The old view is detached first because initMap builds a new MapView and adds
                    // it to the map layout. It uses the downloaded tiles only if the file is at
                    // least fileSize bytes long.
                    fragment.initMap();


                    // The Handler is bound to the thread running onReceive, so updateDownloadState
                    // runs there five seconds later rather than now.
                    new Handler().postDelayed(new DownloadCompleteRunnable(this), 5000);

                    fragment.centerMap();
                    // The receiver unregisters only after a successful download. After a failure
                    // it stays registered until the fragment's onDestroy.
                    fragment.mapActivity.unregisterReceiver(fragment.downloadReceiver);
                }
            }
            cursor.close();
        }

        if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
            Log.d("MapOsmDroidFragment", "ACTION_NOTIFICATION_CLICKED");

            Intent intentNotification = new Intent(fragment.mapActivity, NotificationActivity.class);
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0 for this
            // activity, and FLAG_IMMUTABLE stops the sender from changing its intent.
            PendingIntent pendingIntent = PendingIntent.getActivity( fragment.mapActivity.getBaseContext(), 0, intentNotification , PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
            try {
                pendingIntent.send();
            } catch (PendingIntent.CanceledException e) {
                fragment.logger.log(Level.SEVERE,"CanceledException",e);
            }

        }
    }

}
