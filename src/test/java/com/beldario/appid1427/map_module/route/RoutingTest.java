/*
 * Tests routing between two points on the bought offline map. askRoute opens RoutingActivity from
 * the easy map's menu, choose fills each end from a faked search result, and the finished
 * activity's result intent goes back to the map. The map draws the route in the background, so the
 * tests poll its offline fragment for route responses before comparing the drawn line and the
 * shown distance. setUp prepares the guide before each test, and tearDown clears purchases so each
 * test buys the map again.
 */
package com.beldario.appid1427.map_module.route;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.map_module.MapActivity;
import com.beldario.appid1427.map_module.RoutingActivity;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Routes between two points, computed by GraphHopper on the shipped offline map and drawn on it. */
@RunWith(AppTestRunner.class)
public class RoutingTest {
    /** Shipped places (main.sql): the square's clock and the harbour pier. */
    static final double[] CLOCK = {59.4372, 24.7453}, PIER = {59.4478, 24.7610};

    /** Picks a point through the search screen: dialog item 1, then the search's result. */
    static void choose(Activity routing, int buttonId, int requestCode, double[] point, String name) {
        // Item 1 of the source dialog opens the search screen for a result. The test never builds
        // that screen; it replies with RESULT_OK and the point's coordinates and name. The start
        // uses request code 464 and the end 741.
        routing.findViewById(buttonId).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult search = shadowOf(routing).getNextStartedActivityForResult();
        assertEquals("routing", search.intent.getStringExtra("master_type"));
        assertEquals(requestCode, search.requestCode);
        shadowOf(routing).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra("latitude", point[0]).putExtra("longitude", point[1]).putExtra("name", name));
    }

    /** Asks RoutingActivity, opened from the easy map's menu for 6546, for a route; its result goes back. */
    static RoutingActivity askRoute(EasyMapActivity map, double[] from, double[] to, Boolean car) {
        // Runs the routing entry through the stored options menu. RoutingActivity must be started
        // for a result with code 6546.
        map.optionsMenu.performIdentifierAction(R.id.easy_map_routing, 0);
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(6546, started.requestCode);
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, started.intent).setup().get();
        choose(routing, R.id.routing_start_button, 464, from, "From place");
        choose(routing, R.id.routing_end_button, 741, to, "To place");
        CheckBox byCar = (CheckBox) routing.findViewById(R.id.routing_by_car);
        // With car null, the mode the activity preset is kept. Otherwise the box is clicked only
        // when its state differs, so the requested mode ends up selected.
        if (car != null && byCar.isChecked() != car)
            byCar.performClick();
        routing.findViewById(R.id.routing_route_button).performClick();
        // With both ends set, the route button finishes with RESULT_OK. Its intent, carrying the
        // routing type and coordinates, is fed back to the map.
        assertTrue(routing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(routing).getResultCode());
        shadowOf(map).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(routing).getResultIntent());
        return routing;
    }

    @Before
    public void setUp() throws Exception {
        // the guide as the start leaves it
        AppHarness.installMainDatabase();
        AppHarness.storeStartPreferences();
        AppHarness.unzipOfflineMap();
        AppHarness.connectBilling();
    }

    @After
    public void tearDown() {
        BillingService.clearPurchases();
    }

    @Test
    public void footAndCarRoutesBetweenPlacesAreDrawnWithTheirDistance() throws Exception {
        AppHarness.buyOfflineMap();
        final EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class).setup().get();

        // Passing null keeps the preset, which is foot while the graphs are present.
        Intent foot = shadowOf(askRoute(map, CLOCK, PIER, null)).getResultIntent();
        assertEquals("foot", foot.getStringExtra("routingType"));
        // startLat and endLng carry the chosen points unchanged.
        assertEquals(CLOCK[0], foot.getDoubleExtra("startLat", 0), 0);
        assertEquals(PIER[1], foot.getDoubleExtra("endLng", 0), 0);
        // The offline fragment and its single response appear asynchronously, so the test waits
        // for up to 30 seconds.
        AppHarness.waitFor(() -> map.offlineMapFragment != null && map.offlineMapFragment.routeResponses.size() == 1, 30000);
        final double footMetres = map.offlineMapFragment.routeResponses.get(0).getDistance();
        // The foot route must fall between 1500 and 3000 m. The label shows kilometres with two
        // decimals, so 2345.6 m becomes "2.35 km".
        assertTrue("foot " + footMetres, footMetres > 1500 && footMetres < 3000);
        assertTrue(AppHarness.routeLine(map).getLatLongs().size() > 2);
        assertEquals(String.format("%.2f", footMetres / 1000) + " km", AppHarness.shownDistance(map));

        Intent car = shadowOf(askRoute(map, CLOCK, PIER, true)).getResultIntent();
        assertEquals("car", car.getStringExtra("routingType"));
        // The car result replaces the foot one. Waiting for a different distance keeps the test
        // from reading the old response.
        AppHarness.waitFor(() -> map.offlineMapFragment.routeResponses.size() == 1
                && map.offlineMapFragment.routeResponses.get(0).getDistance() != footMetres, 30000);
        double carMetres = map.offlineMapFragment.routeResponses.get(0).getDistance();
        // The car route must be longer than the foot route and shorter than 4000 m.
        assertTrue("car " + carMetres, carMetres > footMetres && carMetres < 4000);
        assertEquals(String.format("%.2f", carMetres / 1000) + " km", AppHarness.shownDistance(map));
    }

    @Test
    public void routingFromTheMenuNeedsBothPointsAndOpensTheMapWithTheRoute() throws Exception {
        AppHarness.buyOfflineMap();
        // The routing menu entry starts RoutingActivity directly, not for a result.
        Intent started = AppHarness.menuIntent("routing", "", "");
        assertEquals(RoutingActivity.class.getName(), started.getComponent().getClassName());
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, started).setup().get();
        View route = routing.findViewById(R.id.routing_route_button);
        route.performClick();
        // With neither end set, the start is reported missing first.
        assertEquals("\"From\" - this field is required", AppHarness.dialogMessage());

        // my location: not known, then known but outside the map borders, which gives the map centre
        routing.findViewById(R.id.routing_start_button).performClick();
        // Item 0 uses the device position. With none known, a toast says so. Once placeUser sets a
        // point outside the map, the start becomes the map centre, shown as "lat, lng".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Your position was not found.", ShadowToast.getTextOfLatestToast());
        AppHarness.placeUser(60.17, 24.94);
        routing.findViewById(R.id.routing_start_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("This location is outside the map.", ShadowToast.getTextOfLatestToast());
        assertEquals("59.4375, 24.7465", ((TextView) routing.findViewById(R.id.routing_start_button)).getText().toString());
        // Now that the start is set, the end is the missing field.
        route.performClick();
        assertEquals("\"To\" - this field is required", AppHarness.dialogMessage());

        choose(routing, R.id.routing_end_button, 741, PIER, "Harbour Lighthouse Pier");
        route.performClick();
        assertTrue(routing.isFinishing());
        // Opened from the menu, the activity starts MapActivity itself, passing the route extras
        // along.
        Intent shown = shadowOf(routing).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(59.4375, shown.getDoubleExtra("startLat", 0), 1e-9);
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, shown).setup().get();
        AppHarness.waitFor(() -> map.offlineMapFragment != null && map.offlineMapFragment.routeResponses.size() == 1, 30000);
        // The drawn line must begin at the map centre, within 0.0005 degrees.
        assertEquals(59.4375, AppHarness.routeLine(map).getLatLongs().get(0).latitude, 0.0005);
        assertTrue(map.offlineMapFragment.routeResponses.get(0).getDistance() > 1000);
    }

    @Test
    public void startEqualToEndPointOutsideTheMapAndMissingGraph() throws Exception {
        AppHarness.buyOfflineMap();
        final EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class).setup().get();
        // When start and end are the same, there is one response with distance 0, it is shown as
        // "0.00 km", and no toast appears.
        askRoute(map, CLOCK, CLOCK, null);
        AppHarness.waitFor(() -> map.offlineMapFragment != null && map.offlineMapFragment.routeResponses.size() == 1, 30000);
        assertEquals(0, map.offlineMapFragment.routeResponses.get(0).getDistance(), 0);
        assertEquals("0.00 km", AppHarness.shownDistance(map));
        assertNull(ShadowToast.getTextOfLatestToast());

        // a start outside the map borders is replaced by the map centre, with a notice
        askRoute(map, new double[]{59.46, 24.70}, CLOCK, null);
        // Waits for both the notice and the new response.
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && map.offlineMapFragment.routeResponses.size() == 1, 30000);
        assertEquals("This location is outside the map.", ShadowToast.getTextOfLatestToast());
        assertEquals(59.4375, AppHarness.routeLine(map).getLatLongs().get(0).latitude, 0.0005);
        // Clears the toast record so the later wait sees only a new toast.
        ShadowToast.reset();

        // without the graphs next to the map file: car is preset and the routing map is reported missing
        File dir = new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1427-gh");
        // Deletes the files one level down first so that the emptied subfolders can be removed
        // too. Only entries whose names end in ".map" are kept.
        for (File f : dir.listFiles()) {
            if (f.isDirectory())
                for (File g : f.listFiles())
                    g.delete();
            if (!f.getName().endsWith(".map"))
                f.delete();
        }
        RoutingActivity routing = askRoute(map, CLOCK, PIER, null);
        // With the graphs gone, the routing screen presets car.
        assertEquals("car", shadowOf(routing).getResultIntent().getStringExtra("routingType"));
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        assertEquals("The routing map was not found.", ShadowToast.getTextOfLatestToast());
        assertNull(AppHarness.routeLine(map));
        // No line is drawn, and the routing info panel stays hidden.
        assertEquals(View.GONE, map.findViewById(R.id.map_osm_fragment_vector_routing_info).getVisibility());
    }
}
