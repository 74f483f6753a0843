package com.beldario.appid1427;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.beldario.appid1427.billing.BillingHelper;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.start.StartActivity;
import com.beldario.appid1427.start.StartLauncher;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import server.ReplacementServer;

/**
 * Test support: starts the replacement server, prepares what the start and the device leave (main
 * database, start preferences, offline map, billing, outside apps, location), plays the download
 * service's part (Robolectric's DownloadManager downloads nothing), waits for background work, and
 * reads what screens show and the server answers.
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

    /** The next service started of that class, past the others started before it (null when none). */
    public static Intent nextStartedService(Class<?> service) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; )
            if (i.getComponent() != null && service.getName().equals(i.getComponent().getClassName())) return i;
        return null;
    }

    /** The texts that the screen's visible text views show, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts that the visible text views under view show, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** The message of the latest alert dialog. */
    public static String dialogMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The body that the server answers at url. */
    public static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The server's main JSON, from the address the start asks. */
    public static JSONObject mainJson() throws Exception {
        return (JSONObject) JSONValue.parse(fetch(new Settings().getCenterMenuUrl(RuntimeEnvironment.getApplication())));
    }

    /** The bundled main database, installed as StartActivity installs it when nothing was downloaded. */
    public static void installMainDatabase() {
        Context app = RuntimeEnvironment.getApplication();
        new MainMenu(app, new Settings().getDbFileName(app)).copyDatabaseFromAsset();
    }

    /** The main JSON's fields stored as StartLauncher stores them: its own lists, as text and as numbers. */
    public static void storeStartPreferences() throws Exception {
        startServer();
        JSONObject json = mainJson();
        MyPreferencesManager prefs = new MyPreferencesManager(RuntimeEnvironment.getApplication());
        for (String key : launcherFields("STRING_FIELDS"))
            if (json.get(key) != null) prefs.saveStringPreferences(key, json.get(key).toString());
        for (String key : launcherFields("INT_FIELDS"))
            if (json.get(key) != null) prefs.saveIntPreferences(key, ((Number) json.get(key)).intValue());
    }

    private static String[] launcherFields(String name) throws Exception {
        Field field = StartLauncher.class.getDeclaredField(name);
        field.setAccessible(true);
        return (String[]) field.get(null);
    }

    /** The offline map asset copied into /mobotex/ and unzipped there by StartActivity's own unzip, as the start does. */
    public static void unzipOfflineMap() throws Exception {
        File zip = new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1427.zip");
        zip.getParentFile().mkdirs();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("offlineMap1427-v2.zip")) {
            Files.copy(in, zip.toPath());
        }
        assertTrue(Robolectric.buildActivity(StartActivity.class).get().unzipFile(zip));
        zip.delete();
    }

    /** The device that StartActivity checks: its download service installed, and room on the storage. */
    public static void prepareDevice() {
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(downloads);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
    }

    /** Plays the device's Play app: the bind that BillingHelper makes reaches the billing stand-in. */
    public static void connectBilling() {
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        IBinder binder = Robolectric.setupService(BillingService.class).onBind(bind);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingService.class.getName()), binder);
    }

    /** The offline map bought: the billing stand-in owns the item and the app's own check records it. */
    public static void buyOfflineMap() {
        BillingService.recordPurchase(Settings.MAP_SKU);
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.checkPurchases(null));
    }

    /** An outside app for the links, calls and mails, as a device has. */
    public static void outsideApp() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName outside = new ComponentName("com.example.outside", "com.example.outside.Viewer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(outside);
        IntentFilter filter = new IntentFilter();
        for (String a : new String[]{Intent.ACTION_VIEW, Intent.ACTION_CALL, Intent.ACTION_SENDTO}) filter.addAction(a);
        for (String s : new String[]{"http", "https", "market", "tel", "mailto"}) filter.addDataScheme(s);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(outside, filter);
    }

    /** What an intent opens: the screen's short name and its "url" extra, or the outside action and data. */
    public static String opened(Intent i) {
        if (i == null) return null;
        if (i.getComponent() == null) {
            String action = i.getAction().replace("android.intent.action.", "");
            return i.getData() == null ? action : action + " " + i.getData();
        }
        String url = i.getStringExtra("url");
        return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + (url == null || url.isEmpty() ? "" : " " + url);
    }

    /** The user stands at lat, lon: location allowed, the GPS on and its fix reported. */
    public static void placeUser(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lon);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /** The intent that IntentChooser starts for a menu row of this type, tapped on a plain screen. */
    public static Intent menuIntent(String type, String url, String title) {
        Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
        new IntentChooser(menu, type, url, title);
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The intent that IntentChooser starts for the shipped main menu row of this type. */
    public static Intent menuIntent(String type) {
        Context app = RuntimeEnvironment.getApplication();
        MainMenu menu = new MainMenu(app, new Settings().getDbFileName(app));
        HashMap<String, String> row = menu.select(new String[]{"url", "title"}, "type=?", new String[]{type}).get(0);
        menu.closeDatabase();
        return menuIntent(type, row.get("url"), row.get("title"));
    }

    /** The route line drawn on the screen's vector map, or null. */
    public static Polyline routeLine(Activity activity) {
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.map_osm_fragment_vector_maplayout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof MapView)
                for (Layer layer : ((MapView) layout.getChildAt(i)).getLayerManager().getLayers())
                    if (layer instanceof Polyline)
                        return (Polyline) layer;
        return null;
    }

    /** The route distance that the vector map shows. */
    public static String shownDistance(Activity activity) {
        return ((TextView) activity.findViewById(R.id.map_osm_fragment_vector_routing_size)).getText().toString();
    }
}
