/*
 * Drives the app from the launcher intent through every screen and service it starts, printing
 * each one, until EasyMapActivity is reached. Before the loop the device is prepared and any
 * folders kept by an earlier run are copied back; afterwards they are saved again, so the next run
 * resumes from this run's data. Each screen is built, then the loop waits until it finishes,
 * enqueues a download or shows a dialog, and pending downloads are then carried out by
 * AppHarness.completeDownloads. Started services are taken before started activities.
 */
package com.beldario.appid1427;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.start.MainStart;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

/**
 * The README's start command (not a test of the default run): runs the launcher with the
 * replacement server, follows each screen and service the app opens until the map, and prints each
 * one's class and texts. The app's data is kept in target/run-data between runs.
 */
@RunWith(AppTestRunner.class)
public class StartRun {
    static final File KEPT = new File("target/run-data");

    @Test
    public void run() throws Exception {
        AppHarness.startServer();
        final Application app = RuntimeEnvironment.getApplication();
        AppHarness.prepareDevice();
        // The files, databases, shared_prefs and mobotex folders are where the app keeps its
        // state; the path of any database name yields the databases folder.
        File[] dirs = {app.getFilesDir(), app.getDatabasePath("x").getParentFile(),
                new File(app.getDataDir(), "shared_prefs"), new File(Environment.getExternalStorageDirectory(), "mobotex")};
        for (File dir : dirs) {
            // Matched by folder name, so each kept folder lands on its live counterpart; on a
            // first run none exist and nothing is copied.
            if (new File(KEPT, dir.getName()).isDirectory()) FileUtils.copyDirectory(new File(KEPT, dir.getName()), dir);
        }
        System.out.println(KEPT.isDirectory() ? "== data kept from the last run: " + KEPT : "== first run, no data kept");

        final ShadowDownloadManager downloadManager = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        Intent next = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, MainStart.class);
        while (next != null) {
            // IntentService subclasses are run synchronously through handleIntent, and any other
            // class is built as an activity.
            Class<?> cls = Class.forName(next.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(cls)) {
                System.out.println("== service " + cls.getSimpleName() + " " + next.getExtras());
                Robolectric.buildIntentService(cls.asSubclass(IntentService.class), next).create().handleIntent();
            } else {
                final Activity screen = Robolectric.buildActivity(cls.asSubclass(Activity.class), next).setup().get();
                System.out.println("== screen " + cls.getSimpleName() + ": " + AppHarness.texts(screen));
                if (screen instanceof EasyMapActivity) break;
                // Count taken before the wait; a larger count afterwards means this screen
                // enqueued a download.
                final int requests = downloadManager.getRequestCount();
                AppHarness.waitFor(() -> screen.isFinishing() || downloadManager.getRequestCount() > requests
                        || ShadowAlertDialog.getLatestAlertDialog() != null, 60000);
                if (downloadManager.getRequestCount() > requests) {
                    AppHarness.completeDownloads();
                    // Requests are numbered from 0, so this index is the first request the screen
                    // added; only that one is printed, though every pending one was completed.
                    DownloadManager.Request request = downloadManager.getRequest(requests);
                    System.out.println("   download " + shadowOf(request).getUri() + " -> " + shadowOf(request).getDestination().getPath()
                            .replace(Environment.getExternalStorageDirectory().getPath(), "<storage>") + " (" + shadowOf(request).getTotalSize() + " bytes)");
                }
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog != null) System.out.println("   dialog: " + shadowOf(dialog).getMessage());
            }
            // Services first, so a service started together with the next screen runs before that
            // screen is built.
            next = shadowOf(app).getNextStartedService();
            if (next == null) next = shadowOf(app).getNextStartedActivity();
        }

        // The kept copy is replaced whole, so files left from older runs do not survive.
        FileUtils.deleteDirectory(KEPT);
        for (File dir : dirs) {
            if (dir.isDirectory()) FileUtils.copyDirectory(dir, new File(KEPT, dir.getName()));
        }
    }
}
