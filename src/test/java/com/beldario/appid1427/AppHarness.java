package com.beldario.appid1427;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * Test support: starts the replacement server, plays the download service's part (Robolectric's
 * DownloadManager downloads nothing), waits for background work, and reads a screen's texts.
 */
public final class AppHarness {
    private AppHarness() {
    }

    public static void startServer() {
        ReplacementServer.start();
    }

    /** Idles the main looper until the condition holds (background threads get time too). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Fetches each enqueued download into its destination, marks it done and broadcasts it. */
    public static int completeDownloads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(dm);
        int completed = 0;
        for (long id = 0; id < shadow.getRequestCount(); id++) { // the shadow numbers requests from 0
            DownloadManager.Request request = shadow.getRequest(id);
            if (request == null) continue;
            ShadowDownloadManager.ShadowRequest sr = shadowOf(request);
            if (sr.getStatus() == DownloadManager.STATUS_SUCCESSFUL || sr.getStatus() == DownloadManager.STATUS_FAILED) continue;
            HttpURLConnection connection = (HttpURLConnection) new URL(sr.getUri().toString()).openConnection();
            File target = new File(sr.getDestination().getPath());
            target.getParentFile().mkdirs();
            long size = 0;
            int status = DownloadManager.STATUS_FAILED;
            if (connection.getResponseCode() == 200) {
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; size += n) out.write(buffer, 0, n);
                }
                status = DownloadManager.STATUS_SUCCESSFUL;
            }
            sr.setTotalSize(size);
            sr.setBytesSoFar(size);
            sr.setStatus(status);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            completed++;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return completed;
    }

    /** The texts that the screen's visible text views show, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }
}
