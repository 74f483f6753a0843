/*
 * Follows the app's launch path under Robolectric. MainStart chooses between StartActivity and the
 * map, and StartActivity downloads or installs the database and the offline map.
 * CopyDatabaseService puts a downloaded database in place before EasyMapActivity opens. Started
 * intents are read from the application's shadow, and each getNextStartedActivity call removes the
 * intent it returns, so helpers such as assertMapStarted consume one. The tests cover a first
 * online run, a later run with and without the update flag, offline installs from a downloaded
 * file or the bundled asset, an install that cannot succeed, and an update whose file is gone.
 */
package com.beldario.appid1427.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

@RunWith(AppTestRunner.class)
public class StartTest {
    Application app;
    MyPreferencesManager prefs;

    @Before
    public void setUp() {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = new MyPreferencesManager(app);
        // The device is prepared again before each test, after the server has started.
        AppHarness.prepareDevice();
    }

    /** Follows the launcher to the StartActivity it opens and starts that screen. */
    private StartActivity startScreen() {
        // The launcher is built only for the intent it starts; the built controller itself is not
        // kept.
        Robolectric.buildActivity(MainStart.class).setup();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The destination is asserted first, so a launcher that goes elsewhere fails here and not
        // later in the test.
        assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StartActivity.class, intent).setup().get();
    }

    private void assertMapStarted() {
        Intent map = shadowOf(app).getNextStartedActivity();
        assertNotNull(map);
        assertEquals(EasyMapActivity.class.getName(), map.getComponent().getClassName());
        // Every successful path in these tests opens the map with map_trigger "offline_map".
        assertEquals("offline_map", map.getStringExtra("map_trigger"));
    }

    @Test
    public void firstRunDownloadsDatabaseUnzipsMapAndOpensMap() throws Exception {
        // a favourite kept from an older database
        ContentValues favourite = new ContentValues();
        // Server id 1003 is marked favourite in the user table before the first run. After the
        // install, marker 1003 must still be favourite while 1002 is not.
        favourite.put("server_id", "1003");
        favourite.put("favorite", 1);
        UserTable users = new UserTable(app);
        users.insert(favourite);
        users.closeDatabase();

        final StartActivity start = startScreen();
        assertTrue(AppHarness.texts(start).contains(app.getString(R.string.start_begin_receive_data)));
        final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits, with a limit of 30000, until a DownloadManager request has been queued. By then
        // the map must be unzipped with its zip removed and the main json saved under data.
        AppHarness.waitFor(() -> shadowOf(dm).getRequestCount() > 0, 30000);
        File mobotex = new File(Environment.getExternalStorageDirectory(), "mobotex");
        assertTrue(new File(mobotex, "offlineMap1427-gh/offlineMap1427.map").isFile());
        assertFalse(new File(mobotex, "offlineMap1427.zip").exists());
        assertTrue(new File(mobotex, "data/main_json_1427").isFile());

        // Completing the one pending download is what makes the app start CopyDatabaseService.
        assertEquals(1, AppHarness.completeDownloads());
        Intent copy = shadowOf(app).getNextStartedService();
        assertEquals(CopyDatabaseService.class.getName(), copy.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so its results can be checked
        // right after.
        Robolectric.buildIntentService(CopyDatabaseService.class, copy).create().handleIntent();
        assertMapStarted();

        JSONObject json = AppHarness.mainJson();
        assertEquals(json.get("sqlite_hash"), prefs.loadStringPreferences("sqlite_hash_1427"));
        assertEquals(json.get("latitude_center"), prefs.loadStringPreferences("latitude_center"));
        // json-simple parses whole numbers as Long, so showCart is narrowed with intValue to
        // compare with the int preference, and sqlite_size is read with longValue.
        assertEquals(((Number) json.get("showCart")).intValue(), prefs.loadIntPreferences("showCart"));
        // An online install names the database with the app id. The offline installs below use
        // main.sqlite instead.
        assertEquals("main1427.sqlite", new Settings().getDbFileName(app));
        assertEquals(((Number) json.get("sqlite_size")).longValue(), app.getDatabasePath("main1427.sqlite").length());
        // The downloaded copy does not stay under mobotex after it is installed.
        assertFalse(new File(mobotex, "main.sqlite").exists());
        MarkersTable markers = new MarkersTable(app, "main1427.sqlite");
        assertEquals("1", markers.select(new String[]{"favorite"}, "server_id=?", new String[]{"1003"}).get(0).get("favorite"));
        assertEquals("0", markers.select(new String[]{"favorite"}, "server_id=?", new String[]{"1002"}).get(0).get("favorite"));
        markers.closeDatabase();
    }

    @Test
    public void laterStartGoesStraightToMapUnlessUpdateFlagged() {
        // With a stored hash the launcher goes straight to the map.
        prefs.saveStringPreferences("sqlite_hash_1427", "abc");
        Robolectric.buildActivity(MainStart.class).setup();
        assertMapStarted();

        // The update flag sends the launcher to StartActivity even though a hash is stored.
        prefs.saveIntPreferences("is_db_need_update", 1);
        Robolectric.buildActivity(MainStart.class).setup();
        assertEquals(StartActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** With the network down the start installs what is there: the downloaded file, else the asset. */
    private File startOffline() throws Exception {
        final StartActivity start = startScreen();
        // The screen finishing is the sign that the install ended; the wait is limited to 30000.
        AppHarness.waitFor(() -> start.isFinishing(), 30000);
        assertMapStarted();
        assertEquals("main.sqlite", new Settings().getDbFileName(app));
        return app.getDatabasePath("main.sqlite");
    }

    @Test
    public void offlineStartInstallsDownloadedFileElseAssetElseShowsError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so the start cannot download.
        shadowOf(cm).setActiveNetworkInfo(null);
        // a download that finished while the app was gone
        File downloaded = new File(Environment.getExternalStorageDirectory(), "mobotex/main.sqlite");
        // Puts the server's database, fetched from the sqlite_url in the main json, where a
        // finished download would lie.
        FileUtils.copyURLToFile(new URL((String) AppHarness.mainJson().get("sqlite_url")), downloaded);
        File installed = startOffline();
        assertTrue(FileUtils.contentEquals(downloaded, installed));
        // An offline install records no hash: the preference stays empty.
        assertEquals("", prefs.loadStringPreferences("sqlite_hash_1427"));

        downloaded.delete();
        // With neither the downloaded file nor the installed copy present, the next start must
        // fall back to the bundled asset.
        installed.delete();
        installed = startOffline();
        // The installed file must equal the asset en/main.sqlite byte for byte.
        assertTrue(IOUtils.contentEquals(app.getAssets().open("en/main.sqlite"), new FileInputStream(installed)));
        MainMenu menu = new MainMenu(app, "main.sqlite");
        // The installed database must be readable and hold at least one menu row.
        assertTrue(menu.select(new String[]{"id"}).size() > 0);
        menu.closeDatabase();

        // nothing can be installed (the database's place is taken): the installation error
        installed.delete();
        // A directory created at the database path takes its place, so no file can be written
        // there.
        assertTrue(installed.mkdirs());
        final StartActivity again = startScreen();
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.installation_error), shadowOf(dialog).getMessage().toString());
        // Nothing is started while the error dialog waits for an answer.
        assertTrue(shadowOf(app).getNextStartedActivity() == null);
        // The negative button, followed by idling, finishes this start screen and starts a fresh
        // StartActivity.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.isFinishing());
        Intent retry = shadowOf(app).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), retry.getComponent().getClassName());
        assertTrue(retry.getBooleanExtra("is_need_easymap_activity", false)); // it still opens the map
    }

    @Test
    public void updateWhoseFileIsGoneStaysPending() {
        // the installed database, an update asked for, and its download gone from /mobotex/
        new MainMenu(app, "main1427.sqlite").copyDatabaseFromAsset();
        prefs.saveStringPreferences("sqlite_hash_1427", "old");
        prefs.saveIntPreferences("is_db_need_update", 1);
        // The service is asked to install a database with hash "new".
        Robolectric.buildIntentService(CopyDatabaseService.class,
                new Intent(app, CopyDatabaseService.class).putExtra("newHash", "new")).create().handleIntent();
        assertMapStarted();
        // Without the file, the old hash is kept and the flag stays 1, so a later launch asks for
        // the update again; the map still opens.
        assertEquals("old", prefs.loadStringPreferences("sqlite_hash_1427"));
        assertEquals(1, prefs.loadIntPreferences("is_db_need_update"));
    }
}
