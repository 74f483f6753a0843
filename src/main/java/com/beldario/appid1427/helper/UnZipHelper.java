/*
 * Extracts a zip archive on a background thread into the directory that holds it, then deletes the
 * archive and tells the map activity to refresh its offline state. unzipFile starts an AsyncTask
 * whose worker walks the entries through unzipEntry, which checks each target path and then
 * creates a directory or writes the file contents. Progress goes to optional views on the UI
 * thread, and the post-execution step runs whether extraction succeeded or failed.
 */
package com.beldario.appid1427.helper;

import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.map_module.BaseMapActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;

public class UnZipHelper {
    static final String LOG_TAG = "UnZipHelper";
    static Logger log = Helper.getMyLog(BaseMapActivity.class.getName());

    /**
     * mkdirs returns false when the directory already exists, so callers check exists first; any
     * other failure becomes an unchecked exception.
     */
    private static void createDir(File dir) {
        if (!dir.mkdirs()) {
            throw new RuntimeException("Can not create dir " + dir);
        }
    }

    // Rejects archive entries that would be written outside the output dir
    private static void checkInsideDir(File file, String outputDir) throws IOException {
        // Canonical paths resolve .. segments and symbolic links before the prefix test. The added
        // separator stops a sibling such as /data/maps2 from passing for /data/maps, and also
        // rejects an entry that resolves to the directory itself.
        if (!file.getCanonicalPath().startsWith(new File(outputDir).getCanonicalPath() + File.separator)) {
            throw new IOException("Entry is outside of the target dir: " + file);
        }
    }

    public static void unzipEntry(ZipFile zipfile, ZipEntry entry, String outputDir)
            throws IOException {

        if (entry.isDirectory()) {
            File dir = new File(outputDir, entry.getName());
            checkInsideDir(dir, outputDir);
            if (!dir.exists()) {
                createDir(dir);
            }
            return;
        }

        File outputFile = new File(outputDir, entry.getName());
        checkInsideDir(outputFile, outputDir);
        // Archives can list a file before its directory entry, or without one, so the parent is
        // created here.
        if (!outputFile.getParentFile().exists()) {
            createDir(outputFile.getParentFile());
        }


        BufferedInputStream inputStream = new BufferedInputStream(zipfile.getInputStream(entry));
        BufferedOutputStream outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));

        try {
            IOUtils.copy(inputStream, outputStream);
        } finally {
            // Both streams are closed even when the copy fails; the output is closed first so that
            // buffered bytes are flushed to the file.
            outputStream.close();
            inputStream.close();
        }

    }

    public void unzipFile(final BaseMapActivity activity, File arhiveFile, final ProgressBar progressBar, final TextView progressTextView, final EasyTracker easyTracker) {
        AsyncTask<File, Integer, Void> unzipTask = new AsyncTask<File, Integer, Void>() {

            @Override
            protected Void doInBackground(File... params) {

                Log.d(LOG_TAG, "Start unzip");

                // try-with-resources closes the archive before the archive file is deleted below.
                try (ZipFile zipFolder = new ZipFile(params[0])) {
                    log.info("zipFolder.size()= " + zipFolder.size());

                    int size = zipFolder.size();

                    /* Progress for 100% value */
                    int progress = 0;

                    for (Enumeration e = zipFolder.entries(); e.hasMoreElements(); ) {
                        UnZipHelper.unzipEntry(zipFolder, (ZipEntry) e.nextElement(),
                                params[0].getParent());
                        // Each step adds 100 / size in integer division; with 4 entries the bar
                        // reads 25, 50, 75 and 100.
                        progress = progress + 100 / size;
                        publishProgress(progress);
                    }


                } catch (IOException e) {
                    // Both catch blocks return before the delete, so a failed extraction keeps the
                    // archive. The generic catch also takes the RuntimeException thrown by
                    // createDir.
                    log.log(Level.SEVERE, "IOException", e);
                    return null;
                } catch (Exception r) {
                    log.log(Level.SEVERE, "Exception", r);
                    return null;
                }

                params[0].delete();
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after both success and failure, since every path returns
                // null.
                Log.d(LOG_TAG, "Finished unzip");
                easyTracker.send(MapBuilder.createEvent("map", "vector", "unzip through activity finished", null).build());
                activity.updateOfflineStatus();
                if (activity.offlineMapFragment != null) {
                    if (activity.offlineMapFragment.isVisible())
                        activity.offlineMapFragment.refresh();
                }
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                // The progress views are optional, and callers may pass null.
                if (progressBar != null && progressTextView != null) {
                    progressBar.setProgress(values[0]);
                    progressTextView.setText(values[0] + "%");
                }
            }
        };

        // From Honeycomb on, execute runs tasks one at a time on a shared serial queue, so using
        // the thread pool lets this task run alongside other AsyncTasks.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            unzipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, arhiveFile);
        else
            unzipTask.execute(arhiveFile);
    }

}
