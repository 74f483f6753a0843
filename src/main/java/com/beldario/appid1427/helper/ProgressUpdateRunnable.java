/*
 * Runs on the UI thread with one poll's figures from DownloadProgressTask. It switches the task's
 * button to the cancel state with the percentage, sets its progress bar and writes the percent
 * label, skipping any view that is null.
 */
package com.beldario.appid1427.helper;

class ProgressUpdateRunnable implements Runnable {
	final DownloadProgressTask task;
	final int bytesDownloaded;
	final int bytesTotal;
	final int progress;

	ProgressUpdateRunnable(DownloadProgressTask task, int bytesDownloaded,
			int bytesTotal, int progress) {
		this.task = task;
		this.bytesDownloaded = bytesDownloaded;
		this.bytesTotal = bytesTotal;
		this.progress = progress;
	}

	@Override
	public void run() {

		// Once downloaded equals total, none of the three views is changed.
		if (task.button != null && bytesDownloaded != bytesTotal)
			task.button.setType("cancel", progress);

		if (task.progressBar != null && bytesDownloaded != bytesTotal)
			task.progressBar.setProgress(progress);

		if (task.textProgress != null && bytesDownloaded != bytesTotal)
			task.textProgress.setText(String.valueOf(progress) + "%");
	}
}
