/*
 * Exercises the region chooser and the other-guides list against the harness server, opening each
 * screen through IntentChooser from a running MainActivity. Rows are read by inflating every
 * adapter view once the list's adapter has been set. A region choice is then followed through the
 * started StartActivity, its download, the copy service and the map activity. At each step the
 * test checks the stored preferences, the installed database file and the camera centre against
 * the main JSON that was served. The offline case seeds preferences and files itself and then
 * calls the failure path directly.
 */
package com.beldario.appid1427.binder_module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.MainActivity;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.start.CopyDatabaseService;
import com.beldario.appid1427.start.StartActivity;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The regions list (easy_apps_relations) and the other guides list (apps_relations), both from the server. */
@RunWith(AppTestRunner.class)
public class RegionsTest {
    /**
     * Application context used for preferences, database paths and the application-level queue of
     * started activities.
     */
    Application app;
    /**
     * Every IntentChooser call in these tests starts its screen from this activity, so the next
     * started intent is read from its shadow.
     */
    Activity menu;

    @Before
    public void setUp() {
        AppHarness.startServer();
        app = RuntimeEnvironment.getApplication();
        AppHarness.installMainDatabase();
        // setup() runs create, start and resume, so the menu is fully shown before a test starts a
        // screen from it.
        menu = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Inflates each adapter row with no convertView and collects, in adapter order, the text of
     * the view with textId. When marked is not null, it also records the positions whose standard
     * item icon is VISIBLE. Example: four regions with only the second one marked leaves marked as
     * [1].
     */
    static List<String> rows(ListView list, int textId, List<Integer> marked) {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(textId)).getText().toString());
            // A null marked list turns the icon check off, as the other-guides test does.
            if (marked != null && row.findViewById(R.id.standart_listview_item_icon).getVisibility() == View.VISIBLE) marked.add(i);
        }
        return out;
    }

    RegionBindActivity openRegions() throws Exception {
        // Region list request with no URL; the row's title is passed as the last argument.
        new IntentChooser(menu, "easy_apps_relations", null, "Other regions");
        final RegionBindActivity regions = Robolectric.buildActivity(RegionBindActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        // Waits up to 20 seconds for the list's adapter to be set, so callers can read rows at
        // once.
        AppHarness.waitFor(() -> regions.listView.getAdapter() != null, 20000);
        return regions;
    }

    @Test
    public void regionsComeFromTheServerWithMineMarkedAndAChoiceGoesThroughTheStartToItsMap() throws Exception {
        // The location is placed before the screen opens, so the marking can reflect it.
        AppHarness.placeUser(58.378, 26.72); // in Tartu
        AppHarness.prepareDevice();
        RegionBindActivity regions = openRegions();
        List<Integer> marked = new ArrayList<Integer>();
        assertEquals(Arrays.asList("Tallinn Old Town", "Tartu", "Pärnu", "Riga Old Town"),
                rows(regions.listView, R.id.standart_listview_item_text, marked));
        // The only marked row is position 1, Tartu, the region the user was placed in.
        assertEquals(Arrays.asList(1), marked);
        assertEquals(View.INVISIBLE, regions.loader.getVisibility());

        // Choosing position 3 stores its id 1433 as APP_ID, stores its name under a key built from
        // that id, and adds the id to region_click_id, the set the offline list is later built
        // from.
        regions.listView.performItemClick(null, 3, 0);
        MyPreferencesManager preferences = new MyPreferencesManager(app);
        assertEquals("1433", preferences.loadStringPreferences("APP_ID"));
        assertEquals("Riga Old Town", preferences.loadStringPreferences("region_bind_activity_name_1433"));
        assertTrue(preferences.loadStringSet("region_click_id").contains("1433"));
        assertMapOfRegion(regions, "1433");

        // A second pass through the chooser repeats the whole flow for the marked region, id 1431,
        // after 1433's data is already installed.
        regions = openRegions();
        regions.listView.performItemClick(null, 1, 0);
        assertMapOfRegion(regions, "1431");
    }

    /** The start that the choice opens downloads the region's data and opens the map on its centre. */
    void assertMapOfRegion(RegionBindActivity regions, String id) throws Exception {
        // StartActivity is built from the intent the regions screen queued when the row was
        // clicked.
        StartActivity start = Robolectric.buildActivity(StartActivity.class, shadowOf(regions).getNextStartedActivity()).setup().get();
        AppHarness.waitFor(() -> start.downloadReceiver != null, 30000);
        // Exactly one download has to be finished per region choice.
        assertEquals(1, AppHarness.completeDownloads());
        // Robolectric does not run services on its own, so the copy service is built from the
        // intent queued for it and handled synchronously; the map start is read from the
        // application afterwards.
        Robolectric.buildIntentService(CopyDatabaseService.class, AppHarness.nextStartedService(CopyDatabaseService.class)).create().handleIntent();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyMapActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<EasyMapActivity> controller = Robolectric.buildActivity(EasyMapActivity.class, next).setup();
        EasyMapActivity map = controller.get();

        // The served main JSON must name the chosen id, and Settings must now resolve the database
        // name from it; for 1433 that is main1433.sqlite.
        JSONObject json = AppHarness.mainJson();
        assertEquals(id, json.get("app_id"));
        assertEquals("main" + id + ".sqlite", new Settings().getDbFileName(app));
        // The installed file's length must equal sqlite_size from the JSON, which shows the whole
        // file was copied.
        assertEquals(((Number) json.get("sqlite_size")).longValue(), app.getDatabasePath("main" + id + ".sqlite").length());
        LatLng at = ((MapView) map.findViewById(R.id.map_fragment_mymap)).getMap().getCameraPosition().target;
        // The centre is stored as strings in the JSON, so it is parsed before being compared with
        // the camera target.
        assertEquals(Double.parseDouble((String) json.get("latitude_center")), at.latitude, 1e-9);
        assertEquals(Double.parseDouble((String) json.get("longitude_center")), at.longitude, 1e-9);
        // Ending the map's lifecycle here closes it before the same test opens the next region.
        controller.pause().stop().destroy(); // the map keeps where it was left
    }

    @Test
    public void withoutTheServerOnlySavedRegionsWithTheirDataAreListed() throws Exception {
        MyPreferencesManager preferences = new MyPreferencesManager(app);
        // Both ids are saved as chosen before, each with its display name under the per-id key.
        preferences.saveStringSet("region_click_id", new HashSet<String>(Arrays.asList("1427", "1431")));
        preferences.saveStringPreferences("region_bind_activity_name_1427", "Tallinn Old Town");
        preferences.saveStringPreferences("region_bind_activity_name_1431", "Tartu");
        // 1427 has its database and main JSON; 1431 only its database
        new MainMenu(app, "main1427.sqlite").copyDatabaseFromAsset();
        new MainMenu(app, "main1431.sqlite").copyDatabaseFromAsset();
        // Only 1427 gets a main JSON file, so the expected list drops 1431 even though its
        // database exists.
        File json = new File(Environment.getExternalStorageDirectory() + "/mobotex/data/main_json_1427");
        json.getParentFile().mkdirs();
        assertTrue(json.createNewFile());

        RegionBindActivity regions = openRegions();
        // Calling the failure handler directly keeps the result independent of what the running
        // server would answer.
        regions.showNearestRegion(null); // what the request hands on when it fails
        assertEquals(Arrays.asList("Tallinn Old Town"), rows(regions.listView, R.id.standart_listview_item_text, null));
        // Tapping the single saved row sets its id as APP_ID and goes to StartActivity, with no
        // list reload.
        regions.listView.performItemClick(null, 0, 0);
        assertEquals("1427", preferences.loadStringPreferences("APP_ID"));
        assertEquals(StartActivity.class.getName(), shadowOf(regions).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherGuidesListTheServerAppsAndOpenTheStore() throws Exception {
        AppHarness.outsideApp();
        // Unlike the region list, this screen is given an explicit URL that carries the current
        // app id.
        new IntentChooser(menu, "apps_relations", "http://app.vendor.example/api/getApps/appId/1427", "More guides");
        final NewBindActivity guides = Robolectric.buildActivity(NewBindActivity.class,
                shadowOf(menu).getNextStartedActivity()).setup().get();
        AppHarness.waitFor(() -> guides.listView.getAdapter() != null, 20000);
        assertEquals(Arrays.asList("Tartu", "Pärnu", "Riga Old Town"), rows(guides.listView, R.id.binder_listview_item_text, null));
        // The click goes to the inflated row view itself, not through performItemClick; the third
        // row opens the store page of its package.
        guides.listView.getAdapter().getView(2, null, guides.listView).performClick();
        Intent store = shadowOf(guides).getNextStartedActivity();
        // AppHarness.opened joins the intent's action and data into one string.
        assertEquals("VIEW market://details?id=com.beldario.appid1433", AppHarness.opened(store));
    }
}
