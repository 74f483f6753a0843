/*
 * Drives the settings screen, the app id screen and the password screen through Robolectric. It
 * checks what they store in preferences, which files they leave on external storage and which
 * activity they start next. Each test begins in setUp, which builds a MainActivity, and the
 * intents that activity starts are then turned into the screen under test. Dialogs are answered by
 * clicking their buttons. The main looper is idled after each answer so that work posted by the
 * click has run before the asserts.
 */
package com.beldario.appid1427.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.MainActivity;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.map_module.FavoriteMapActivity;
import com.beldario.appid1427.start.EnterAppIdActivity;
import com.beldario.appid1427.start.MainStart;
import com.beldario.appid1427.start.SecurityStartActivity;
import com.beldario.appid1427.start.StartActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;

/** Settings (vector map download and delete, map type, traffic, database refresh) and the app id and password screens. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    Application app;
    MyPreferencesManager preferences;
    /**
     * The MainActivity that openSettings and the map test start their screens from; its shadow
     * records the intents they start.
     */
    Activity menu;

    /**
     * The server is started and the main database installed before MainActivity is built, so the
     * menu and every screen built later find both already in place.
     */
    @Before
    public void setUp() {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        AppHarness.installMainDatabase();
        preferences = new MyPreferencesManager(app);
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    SettingsActivity openSettings() {
        // The IntentChooser is built only for its side effect of starting an activity from menu.
        // Its intent is then taken from menu's shadow, so SettingsActivity receives the same
        // intent the app would give it.
        new IntentChooser(menu, "settings", null, null);
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(menu).getNextStartedActivity()).setup().get();
    }

    @Test
    public void vectorMapIsDownloadedUnzippedAndDeleted() throws Exception {
        AppHarness.storeStartPreferences(); // the vector map's name, address and size
        long size = new File("src/main/assets/offlineMap1427-v2.zip").length();
        final SettingsActivity settings = openSettings();
        // The shown size is the asset zip's length in megabytes with at most two decimals: 1572864
        // / 1048576 = 1.5 gives "1.5 Mb", and 5242880 gives "5 Mb".
        assertEquals(settings.getString(R.string.map_type_map_size) + ": " + new java.text.DecimalFormat("#.##").format(size / 1048576f) + " Mb",
                ((TextView) settings.findViewById(R.id.setting_vector_map_size)).getText().toString());
        assertEquals(settings.getString(R.string.default_download), settings.vectorButton.getText().toString());

        // External storage gets 100000 total, free and available blocks before the first click, so
        // the download meets enough room for the map.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        settings.vectorButton.performClick();
        // wifi is off here: the user agrees to download over any network
        AlertDialog wifi = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.default_no_wifi), shadowOf(wifi).getMessage().toString());
        // The positive button is the user agreeing to download without wifi.
        wifi.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs what the click posted to the main thread, so the download request exists
        // before completeDownloads is called.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one download is expected to be pending and completed at this point.
        assertEquals(1, AppHarness.completeDownloads());
        final File map = new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1427-gh/offlineMap1427.map");
        final String delete = settings.getString(R.string.default_delete);
        // The unzip does not finish synchronously. The test therefore polls, with a limit of
        // 20000, until the button reads delete, instead of checking at once.
        AppHarness.waitFor(() -> delete.contentEquals(settings.vectorButton.getText()), 20000);
        assertTrue(map.length() > 0);
        // Once the map is unpacked, its zip under mobotex is gone.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1427.zip").exists());

        // Without the reset, getLatestAlertDialog could still return the wifi dialog answered
        // above.
        ShadowAlertDialog.reset();
        settings.vectorButton.performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(settings.getString(R.string.map_delete_offline_map), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting removes the whole offlineMap1427-gh folder, not only the .map file inside it.
        assertFalse(map.getParentFile().exists());
        // The button returns to the download label, so the same button toggles between the two
        // actions.
        assertEquals(settings.getString(R.string.default_download), settings.vectorButton.getText().toString());
    }

    @Test
    public void mapTypeAndTrafficAreStoredAndUsedByTheOnlineMap() {
        SettingsActivity settings = openSettings();
        ((Spinner) settings.findViewById(R.id.settings_online_type)).setSelection(2);
        // A spinner reports a selection through a posted callback, so the looper is idled before
        // the preference is read.
        shadowOf(Looper.getMainLooper()).idle();
        CheckBox traffic = (CheckBox) settings.findViewById(R.id.settings_online_traffic);
        assertFalse(traffic.isChecked());
        traffic.performClick();
        // The values are read through a separate MyPreferencesManager on the application, so they
        // must already have reached stored preferences.
        assertEquals(2, preferences.loadIntPreferences("map_type_online"));
        // Traffic is kept as the int 1 for on, not as a boolean.
        assertEquals(1, preferences.loadIntPreferences("map_is_traffic_on"));

        // The "map_editable" choice opens FavoriteMapActivity, whose intent is taken from menu's
        // shadow as in openSettings.
        new IntentChooser(menu, "map_editable", "", "Edit my places");
        FavoriteMapActivity map = Robolectric.buildActivity(FavoriteMapActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        GoogleMap google = ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, google.getMapType());
        assertTrue(google.isTrafficEnabled());
        // and shown again on the next visit
        assertTrue(((CheckBox) openSettings().findViewById(R.id.settings_online_traffic)).isChecked());
    }

    @Test
    public void refreshMakesTheNextStartDownloadTheDatabase() {
        // A non-empty hash is stored first, so the refresh visibly clears it to the empty string.
        preferences.saveStringPreferences("sqlite_hash_1427", "0123456789abcdef");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.settings_update_db).performClick();
        assertEquals(StartActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The update flag 1 and the empty hash are the state MainStart reads on the next launch.
        assertEquals(1, preferences.loadIntPreferences("is_db_need_update"));
        assertEquals("", preferences.loadStringPreferences("sqlite_hash_1427"));
        // the launcher then goes to the start, not to the map
        MainStart launcher = Robolectric.buildActivity(MainStart.class).setup().get();
        // A fresh launcher now starts StartActivity with is_need_easymap_activity true, the extra
        // the start screens pass on so that the map still opens afterwards.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("is_need_easymap_activity", false));
    }

    @Test
    public void appIdAndPasswordScreens() {
        EnterAppIdActivity enter = Robolectric.buildActivity(EnterAppIdActivity.class).setup().get();
        ((EditText) enter.findViewById(R.id.enter_app_id_editText)).setText("1431");
        enter.findViewById(R.id.enter_app_id_button).performClick();
        // The typed id is stored as the string "1431" under APP_ID.
        assertEquals("1431", preferences.loadStringPreferences("APP_ID"));
        Intent start = shadowOf(enter).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), start.getComponent().getClassName());
        assertTrue(start.getBooleanExtra("is_need_easymap_activity", false));

        SecurityStartActivity security = Robolectric.buildActivity(SecurityStartActivity.class).setup().get();
        EditText password = (EditText) security.findViewById(R.id.security_start_editText);
        password.setText("1234");
        // "1234" is expected to be rejected.
        security.findViewById(R.id.security_start_button).performClick();
        assertEquals(security.getString(R.string.security_start_error_enter),
                AppHarness.dialogMessage());
        // Nothing may be started while the password is wrong.
        assertNull(shadowOf(security).getNextStartedActivity());
        password.setText("5555");
        // "5555" is expected to be accepted and lead to MainActivity.
        security.findViewById(R.id.security_start_button).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
    }
}
