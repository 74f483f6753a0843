/*
 * Drives the route screens end to end under Robolectric, starting every test from the same
 * prepared guide and clearing purchases afterwards. The static helpers follow the user's path.
 * openRoutes builds the list screen from the menu intent, pickDays creates or trims days through
 * the header dialog, and openRoute follows a row click to the route map. addPoint walks the add
 * menu, the picker activity and the result handed back. Changing points makes the route map start
 * distance services, so runDistanceService has to run before stored legs or rows are read. points
 * reads order and legs straight from the points table.
 */
package com.beldario.appid1427.map_module.route;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.database.RoutePointsTable;
import com.beldario.appid1427.database.RouteTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.MarkerItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** The user's routes: days made from chosen places with their walking distances, and routes from the server. */
@RunWith(AppTestRunner.class)
public class RoutesTest {
    /**
     * Application context from setUp, used by the tests that write tables directly.
     */
    Context app;

    @Before
    public void setUp() throws Exception {
        // These steps run before each test. The tests rely on the places, map lists and server
        // routes the harness provides, such as "Merchant Guild Tower" and "Towers and walls".
        app = RuntimeEnvironment.getApplication();
        // the guide as the start leaves it
        AppHarness.installMainDatabase();
        AppHarness.storeStartPreferences();
        AppHarness.unzipOfflineMap();
        AppHarness.connectBilling();
    }

    @After
    public void tearDown() {
        // Purchases are cleared after each test so that one bought by buyOfflineMap does not carry
        // over. addPoint asserts the pickers open on the online map, and that holds only while the
        // app is unpaid.
        BillingService.clearPurchases();
    }

    /**
     * The menu's route entry must ask for list mode. Each call builds a new activity through its
     * full lifecycle, so a test sees rows read again after a change by calling this once more.
     */
    static RouteActivity openRoutes() {
        Intent started = AppHarness.menuIntent("route", "", "Routes");
        assertEquals("list", started.getStringExtra("map_trigger"));
        return Robolectric.buildActivity(RouteActivity.class, started).setup().get();
    }

    /** The days dialog from the list header: the picker turned to days, then OK. */
    static void pickDays(RouteActivity routes, int days) {
        // Position 0 is the list's header row and opens the days dialog. Day rows start at
        // position 1, which openRoute(routes, 1) relies on.
        shadowOf(routes.listView).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.route_dialog_picker);
        picker.setValue(days);
        // NumberPicker.setValue does not notify its listener, so the listener is called by hand
        // with 1 as the old value. For example, pickDays(routes, 3) reports a change from 1 to 3
        // before OK is pressed.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, 1, days);
        dialog.findViewById(R.id.route_dialog_ok).performClick();
    }

    /**
     * Builds each adapter row fresh and keeps only rows that contain the given view. Rows without
     * it, such as a header, are skipped instead of failing the cast. A list with a header and two
     * days gives ["Day 1", "Day 2"].
     */
    static List<String> rowTexts(ListView list, int id) {
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            if (row.findViewById(id) != null)
                texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    /**
     * The click's intent is only recorded, so the route map is built from it here. A position that
     * starts no activity leaves the intent null.
     */
    static RouteMapActivity openRoute(RouteActivity routes, int position) {
        shadowOf(routes.listView).performItemClick(position);
        Intent intent = shadowOf(routes).getNextStartedActivity();
        return Robolectric.buildActivity(RouteMapActivity.class, intent).setup().get();
    }

    /** Adds a place through the add menu: source dialog item, then the place's row in the picker's list. */
    static void addPoint(RouteMapActivity route, int source, Class<?> picker, String name) throws Exception {
        // The index picks an item in the source dialog. In these tests item 0 is the favourites
        // picker, and items 1 to 3 are the attraction lists checked in
        // eachPlacesSourceOpensWithItsOwnType.
        shadowOf(route).clickMenuItem(R.id.route_add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
        ShadowActivity.IntentForResult started = shadowOf(route).getNextStartedActivityForResult();
        // The picker is started for a result with request code 464. receiveResult below hands its
        // reply back under the same intent.
        assertEquals(464, started.requestCode);
        // unpaid: the pickers open on the online map, not the offline one
        assertEquals("online_map", started.intent.getStringExtra("map_trigger"));
        // The picker arrives as Class<?>, so asSubclass narrows it for buildActivity. A class that
        // is not an Activity throws ClassCastException here.
        Activity list = (Activity) Robolectric.buildActivity(picker.asSubclass(Activity.class), started.intent).setup().get();
        // Switches to the list tab before the adapter is read, because clicking a row view is what
        // picks the place.
        list.findViewById(R.id.base_map_tab_list).performClick();
        ListView view = (ListView) list.findViewById(R.id.base_map_listview);
        RouteMarkersAdapter adapter = (RouteMarkersAdapter) view.getAdapter();
        // Clicks every row whose "name" property matches, so a repeated name would be clicked more
        // than once. Picking a place finishes the picker, which the next assertion checks.
        for (int i = 0; i < adapter.getCount(); i++)
            if (name.equals(((MarkerItem) adapter.getItem(i)).properties.get("name")))
                adapter.getView(i, null, view).performClick();
        assertTrue(list.isFinishing());
        // The picker's result code and intent go to the route map. The distance services this
        // starts are then run so the new leg is stored.
        shadowOf(route).receiveResult(started.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        runDistanceService();
    }

    /** Plays the system's part: runs each distance calculation a route screen started, one after another. */
    static void runDistanceService() throws Exception {
        // Runs each queued CalcRouteService intent in turn and stops when the harness has no
        // further one to return.
        final Intent done = new Intent("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
        for (Intent service; (service = AppHarness.nextStartedService(CalcRouteService.class)) != null; ) {
            Robolectric.buildService(CalcRouteService.class, service).create().startCommand(0, 1);
            // Waits up to 30 seconds until no receiver for the completion broadcast is registered
            // before moving to the next service, so the calculations never overlap.
            AppHarness.waitFor(() -> !shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(done), 30000);
        }
    }

    /** The newest route's id, with the places given added by the app's RoutePointSaver. */
    static String lastDay(String... places) {
        // The newest day is the route row with the highest id. Its table is closed before
        // RoutePointSaver opens the database. Each place string is passed as given, and with no
        // places only the id is returned.
        Context app = RuntimeEnvironment.getApplication();
        RouteTable table = new RouteTable(app);
        String day = table.select(new String[]{"id"}, "id DESC").get(0).get("id");
        table.closeDatabase();
        for (String place : places)
            new RoutePointSaver(app).addRoutePoint(place, day);
        return day;
    }

    /** A new day with the places given, opened on its route map with the distances computed. */
    static RouteMapActivity openDay(String... places) throws Exception {
        // The places are saved before the route map is built, so the map reads them when it is
        // created. runDistanceService then stores the legs between them.
        RouteActivity routes = openRoutes();
        pickDays(routes, 1);
        lastDay(places);
        RouteMapActivity route = openRoute(routes, 1);
        runDistanceService();
        return route;
    }

    /**
     * Clicks a button of the newest alert dialog, then drains the main looper so that work posted
     * by the click runs before the caller asserts.
     */
    static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads one route's rows in ascending my_order, so index i is the i-th stop. The filter uses
     * map_id while route_id is also read, and the first test checks the two agree.
     */
    static SparseArray<HashMap<String, String>> points(String routeId) {
        RoutePointsTable table = new RoutePointsTable(RuntimeEnvironment.getApplication());
        SparseArray<HashMap<String, String>> rows = table.select(new String[]{"name", "my_order", "distance", "route_id"},
                "map_id=?", new String[]{routeId}, "my_order ASC");
        table.closeDatabase();
        return rows;
    }

    @Test
    public void routeDayFromChosenPlacesShowsThemWithTheDistancesBetweenThem() throws Exception {
        // A user-made favourite with a negative server id, stored before any screen opens so the
        // favourites picker can list it.
        ContentValues own = new ContentValues();
        own.put("server_id", "-424242");
        own.put("name", "My hostel");
        own.put("latitude", 59.4398);
        own.put("longitude", 24.7474);
        own.put("favorite", 1);
        own.put("user_point", 1);
        UserTable users = new UserTable(app);
        users.insert(own);
        users.closeDatabase();

        RouteActivity routes = openRoutes();
        pickDays(routes, 2);
        // Picking two days on an empty list creates two rows named in sequence.
        assertEquals(List.of("Day 1", "Day 2"), rowTexts(routes.listView, R.id.route_item_name));
        RouteTable table = new RouteTable(app);
        SparseArray<HashMap<String, String>> days = table.select(new String[]{"id", "type", "app_id"}, "id ASC");
        table.closeDatabase();
        // Days the user creates are stored with type "user" and app_id "1427".
        assertEquals("user", days.get(0).get("type"));
        assertEquals("1427", days.get(0).get("app_id"));

        final RouteMapActivity route = openRoute(routes, 1);
        // Row 1 is the day with the lowest id, so the map's mapId equals days.get(0)'s id.
        assertEquals(days.get(0).get("id"), route.mapId);
        // Drains any distance run started by opening the empty day before places are added.
        runDistanceService();
        addPoint(route, 1, AttractionsRouteMapActivity.class, "Merchant Guild Tower");
        addPoint(route, 2, AttractionsRouteMapActivity.class, "Maritime Lantern Museum");
        addPoint(route, 0, FavoriteRouteMapActivity.class, "My hostel");

        SparseArray<HashMap<String, String>> stops = points(route.mapId);
        assertEquals(List.of("Merchant Guild Tower", "Maritime Lantern Museum", "My hostel"), rowTexts(route.listView, R.id.route_day_name));
        // A stop's distance is its leg to the next stop. The last stop therefore holds 0, and the
        // route total is the sum of the legs. For example, legs of 800, 1200 and 0 m give 2000 m.
        double total = 0, first = Double.parseDouble(stops.get(0).get("distance"));
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i), stops.get(i).get("my_order"));
            assertEquals(route.mapId, stops.get(i).get("route_id"));
            total += Double.parseDouble(stops.get(i).get("distance"));
        }
        // The leg between the first two named places must fall between 300 and 2000 metres.
        assertTrue("first leg " + first, first > 300 && first < 2000);
        assertTrue(total > first);
        assertEquals(0, Double.parseDouble(stops.get(2).get("distance")), 0);
        DecimalFormat format = new DecimalFormat("#.##");
        // The row shows metres with at most two decimals and "m.", so 1234.567 becomes "1234.57
        // m.". The header shows the total in kilometres, so 2500 m becomes "2.5 km.".
        assertEquals(format.format(first) + " m.", rowTexts(route.listView, R.id.route_day_distance).get(0));
        assertEquals(format.format(total / 1000) + " km.", route.distanceKmView.getText().toString());

        // A new list screen shows the saved counts: 3 points on day 1 and 0 on day 2. The list's
        // kilometres carry no trailing dot.
        routes = openRoutes();
        assertEquals(List.of("3", "0"), rowTexts(routes.listView, R.id.route_item_points_counter));
        assertEquals(format.format(total / 1000) + " km", rowTexts(routes.listView, R.id.route_item_distance).get(0));
    }

    @Test
    public void eachPlacesSourceOpensWithItsOwnType() throws Exception {
        // a third list of places to add from, of the museums' type
        MapList maps = new MapList(app, new Settings().getDbFileName(app));
        // The new list shares type_id 3 with the museums' list, which adds a third attraction
        // source to the add dialog.
        ContentValues galleries = new ContentValues();
        galleries.put("map_id", "7");
        galleries.put("map_name", "Galleries");
        galleries.put("type_id", "3");
        maps.insert(galleries);
        maps.closeDatabase();

        RouteMapActivity route = openDay();
        // Dialog items 1 to 3 open these lists in this order, each passing its title and type_id.
        String[][] sources = {{"Sights", "4"}, {"Museums", "3"}, {"Galleries", "3"}};
        for (int i = 1; i <= sources.length; i++) {
            shadowOf(route).clickMenuItem(R.id.route_add);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
            // The picker is only inspected and never built, so each pass starts from the same
            // route map.
            Intent started = shadowOf(route).getNextStartedActivityForResult().intent;
            assertEquals(sources[i - 1][0], started.getStringExtra("title"));
            assertEquals(sources[i - 1][1], started.getStringExtra("type_id"));
        }
    }

    @Test
    public void routeDownloadedFromTheServerIsListedAndOpens() throws Exception {
        RouteActivity routes = openRoutes();
        shadowOf(routes).clickMenuItem(R.id.route_list_download);
        Intent started = shadowOf(routes).getNextStartedActivity();
        final DownloadRouteActivity download = Robolectric.buildActivity(DownloadRouteActivity.class, started).setup().get();
        // The server list loads in the background, so the test polls for up to 30 seconds until
        // the adapter is set.
        AppHarness.waitFor(() -> download.routeList.getAdapter() != null, 30000);
        assertEquals(List.of("Towers and walls", "Harbour and museums"), rowTexts(download.routeList, R.id.route_download_item_name));
        assertEquals(List.of("5", "6"), rowTexts(download.routeList, R.id.route_download_item_points));
        // Downloading the first route shows a thank-you toast and closes the download screen.
        download.routeList.getAdapter().getView(0, null, download.routeList).findViewById(R.id.route_download_item_button).performClick();
        assertEquals("Thank you!", ShadowToast.getTextOfLatestToast());
        assertTrue(download.isFinishing());

        // The list holds only the downloaded route, with its five points in the server's order.
        routes = openRoutes();
        assertEquals(List.of("Towers and walls"), rowTexts(routes.listView, R.id.route_item_name));
        assertEquals(List.of("5"), rowTexts(routes.listView, R.id.route_item_points_counter));
        RouteMapActivity route = openRoute(routes, 1);
        assertEquals(List.of("Town Hall Square Clock", "Merchant Guild Tower", "Old Wall Walk", "Tower Meadow Park", "Upper Town Viewpoint"),
                rowTexts(route.listView, R.id.route_day_name));
    }

    @Test
    public void fewerDaysRemoveTheLastDaysWithTheirPointsAfterConfirmation() throws Exception {
        RouteActivity routes = openRoutes();
        // Going from 2 to 3 days adds one day. Reducing to 1 then asks to remove 3 − 1 = 2 days.
        pickDays(routes, 2);
        pickDays(routes, 3);
        assertEquals(List.of("Day 1", "Day 2", "Day 3"), rowTexts(routes.listView, R.id.route_item_name));
        // Adds a place to day 3 so that its removal can be checked.
        String day3 = lastDay("1001");
        assertEquals(1, points(day3).size());

        pickDays(routes, 1);
        assertEquals("The new number of days is less than the current one. Remove 2 days?",
                AppHarness.dialogMessage());
        // Cancelling keeps all three days. The picker then has to be set again before confirming.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, rowTexts(routes.listView, R.id.route_item_name).size());
        pickDays(routes, 1);
        // Confirming removes the trailing days and their rows in the points table.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("Day 1"), rowTexts(routes.listView, R.id.route_item_name));
        assertEquals(0, points(day3).size());
    }

    @Test
    public void offlineRouteMapNeedsThePurchaseThenDrawsTheLegsBetweenThePoints() throws Exception {
        final RouteMapActivity route = openDay("1001", "1002", "1005");

        // Unpaid, the offline tab shows the premium notice and leaves only the online map
        // fragment.
        route.findViewById(R.id.base_map_tab_offline).performClick();
        assertTrue(AppHarness.dialogMessage().startsWith("With premium"));
        assertNull(route.offlineMapFragment);
        assertNotNull(route.mapFragment);

        AppHarness.buyOfflineMap();
        route.findViewById(R.id.base_map_tab_offline).performClick();
        assertNotNull(route.offlineMapFragment);
        // Calculating on the offline map gives one response per leg, so three points give two.
        shadowOf(route).clickMenuItem(R.id.map_guide_calc_route);
        AppHarness.waitFor(() -> route.offlineMapFragment.routeResponses.size() == 2, 30000);
        // The shown distance is the sum of the stored legs in kilometres with two decimals. For
        // example, 1500 + 900 + 0 m is shown as "2.40 km".
        double legs = 0;
        for (int i = 0; i < 3; i++)
            legs += Double.parseDouble(points(route.mapId).get(i).get("distance"));
        assertEquals(String.format("%.2f", legs / 1000) + " km", AppHarness.shownDistance(route));
        assertNotNull(AppHarness.routeLine(route));
    }

    @Test
    public void pointsMoveUpAndAreRemovedInTheRouteDay() throws Exception {
        RouteMapActivity route = openDay("1001", "1002", "1005");

        // Moving row 1 up swaps it with row 0. The one-second idle lets delayed main-thread work
        // from the click run before the distances are recomputed.
        route.pointAdapter.getView(1, null, route.listView).findViewById(R.id.route_day_order_up).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        runDistanceService();
        assertEquals(List.of("Merchant Guild Tower", "Town Hall Square Clock", "Old Wall Walk"), rowTexts(route.listView, R.id.route_day_name));

        // A long press on the first row asks to remove it. Confirming deletes it, renumbers the
        // rest from 0, and the new last stop's leg becomes 0.
        route.pointAdapter.getView(0, null, route.listView).findViewById(R.id.route_day_order_main).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        runDistanceService();
        assertEquals(List.of("Town Hall Square Clock", "Old Wall Walk"), rowTexts(route.listView, R.id.route_day_name));
        SparseArray<HashMap<String, String>> left = points(route.mapId);
        assertEquals(2, left.size());
        assertEquals("0", left.get(0).get("my_order"));
        assertEquals("1", left.get(1).get("my_order"));
        assertTrue(Double.parseDouble(left.get(0).get("distance")) > 0);
        assertEquals(0, Double.parseDouble(left.get(1).get("distance")), 0);
    }
}
