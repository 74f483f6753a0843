/*
 * Follows a DownloadManager download for a screen. startProgress starts a new thread running a
 * DownloadProgressTask, which polls the download and updates the given views through
 * activity.runOnUiThread. The public downloading flag is the only stop signal. Every task started
 * from one manager shares that flag, so stopProgress, or any one task finishing, ends all of them
 * after their current pass.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1427.menu.DownloadButton;

public class ProgressManager {
	DownloadManager dm;
	final String LOG_TAG = "ShowProgress";
	Activity activity;
	MyPreferencesManager myPreferencesManager;
	public boolean downloading = false;

	public ProgressManager(Activity activity,
			MyPreferencesManager myPreferencesManager) {
		this.activity = activity;

		// Every task started from this manager queries this one DownloadManager.
		dm = (DownloadManager) activity
				.getSystemService(Context.DOWNLOAD_SERVICE);
		this.myPreferencesManager = myPreferencesManager;
	}

	// 0 = vector map, 1 = raster map, anything else = database
	final long getEnqueue(int objectType) {
		return objectType == DownloadHelper.VECTOR_MAP ? myPreferencesManager
				.loadLongPreferences("download_helper_enqueue_vector")
				: objectType == DownloadHelper.RASTER_MAP ? myPreferencesManager
						.loadLongPreferences("download_helper_enqueue_raster")
						: myPreferencesManager
								.loadLongPreferences("download_helper_enqueue_db");

	}

	public void startProgress(final ProgressBar progressBar,
			TextView textProgress, DownloadButton button, final int objectType) {
		new Thread(new DownloadProgressTask(this, objectType, button,
				progressBar, textProgress)).start();
	}

	public void stopProgress() {
		downloading = false;
	}

}
