/*
 * Polls the system DownloadManager once a second on a worker thread for a single download and
 * posts its byte counts and percentage to the UI thread as a ProgressUpdateRunnable. The download
 * id is read again from ProgressManager on every pass. The loop runs while ProgressManager's
 * shared downloading flag stays true, and it stops on success, on failure, when the download is
 * not found, or when stopProgress clears the flag.
 */
package com.beldario.appid1427.helper;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1427.menu.DownloadButton;

class DownloadProgressTask implements Runnable {
	final ProgressManager progressManager;
	final int objectType;
	final DownloadButton button;
	final ProgressBar progressBar;
	final TextView textProgress;

	DownloadProgressTask(ProgressManager progressManager, int objectType,
			DownloadButton button, ProgressBar progressBar,
			TextView textProgress) {
		this.progressManager = progressManager;
		this.objectType = objectType;
		this.button = button;
		this.progressBar = progressBar;
		this.textProgress = textProgress;
	}

	public void run() {
		// The flag is set here rather than by the caller, so a stopProgress that runs before this
		// thread starts is overridden.
		progressManager.downloading = true;
		while (progressManager.downloading) {
			SystemClock.sleep(1000); 

			DownloadManager.Query q = new DownloadManager.Query();
			long enqueue = progressManager.getEnqueue(objectType);

			Log.d(progressManager.LOG_TAG, "enqueue = " + enqueue);

			q.setFilterById(enqueue);

			// The cursor holds at most the one row matching the enqueue id.
			Cursor c = progressManager.dm.query(q);

			if (c.moveToFirst()) {

				int bytesDownloaded = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

				int bytesTotal = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

				int dlStatus = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				// On success or failure the loop ends after this pass, but this pass's update is
				// still posted.
				if (dlStatus == DownloadManager.STATUS_SUCCESSFUL || dlStatus == DownloadManager.STATUS_FAILED) {
					progressManager.downloading = false;

				}

				// The 100L keeps the product in long range. For example, 5,000,000 of 20,000,000
				// bytes gives 500,000,000 / 20,000,000 = 25. A total of zero or less, as for a
				// size not yet known, gives 0.
				int progress = bytesTotal > 0 ? (int) (bytesDownloaded * 100L / bytesTotal) : 0;

				progressManager.activity.runOnUiThread(new ProgressUpdateRunnable(this, bytesDownloaded, bytesTotal, progress));

			} else {
				// No row means the id matches no download, so polling ends.
				progressManager.downloading = false;
			}
			c.close();
		}
	}

}
