package com.beldario.appid1427.map_module.route;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.billing.BillingHelper;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.MapActivity;
import com.beldario.appid1427.map_module.RoutingActivity;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.start.StartActivity;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.overlay.Polyline;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Routes between two points, computed by GraphHopper on the shipped offline map and drawn on it. */
@RunWith(AppTestRunner.class)
public class RoutingTest {
    /**
     * The guide as the start leaves it: the main database, the main JSON's map settings stored as
     * StartLauncher stores them, and the offline map asset unzipped into /mobotex/ by StartActivity.
     */
    static void installGuide() throws Exception {
        AppHarness.startServer();
        Context app = RuntimeEnvironment.getApplication();
        new MainMenu(app, new Settings().getDbFileNameIfDbNotExisting(app)).copyDatabaseFromAsset();
        JSONObject json;
        try (InputStream in = new URL(new Settings().getCenterMenuUrl(app)).openStream()) {
            json = (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        MyPreferencesManager prefs = new MyPreferencesManager(app);
        for (String key : new String[]{"offline_map_name", "is_offline_map_paid", "latitude_center", "longitude_center",
                "map_border_left", "map_border_right", "map_border_top", "map_border_bottom"})
            prefs.saveStringPreferences(key, json.get(key).toString());
        prefs.saveIntPreferences("map_setting_type_server", ((Number) json.get("map_setting_type_server")).intValue());
        File zip = new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1427.zip");
        zip.getParentFile().mkdirs();
        try (InputStream in = app.getAssets().open("offlineMap1427-v2.zip")) {
            Files.copy(in, zip.toPath());
        }
        assertTrue(Robolectric.buildActivity(StartActivity.class).get().unzipFile(zip));
        zip.delete();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "BillingService"), new BillingService().onBind(bind));
    }

    /** The offline map bought: the billing stand-in owns the item and the app's own check records it. */
    static void buyOfflineMap() {
        BillingService.recordPurchase(Settings.MAP_SKU);
        BillingHelper helper = new BillingHelper(RuntimeEnvironment.getApplication(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(helper.checkPurchases(null));
    }

    /** Shipped places (main.sql): the square's clock and the harbour pier. */
    static final double[] CLOCK = {59.4372, 24.7453}, PIER = {59.4478, 24.7610};

    /** Picks a point through the search screen: dialog item 1, then the search's result. */
    static void choose(Activity routing, int buttonId, int requestCode, double[] point, String name) {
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
        map.optionsMenu.performIdentifierAction(R.id.easy_map_routing, 0);
        ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
        assertEquals(6546, started.requestCode);
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, started.intent).setup().get();
        choose(routing, R.id.routing_start_button, 464, from, "From place");
        choose(routing, R.id.routing_end_button, 741, to, "To place");
        CheckBox byCar = (CheckBox) routing.findViewById(R.id.routing_by_car);
        if (car != null && byCar.isChecked() != car)
            byCar.performClick();
        routing.findViewById(R.id.routing_route_button).performClick();
        assertTrue(routing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(routing).getResultCode());
        shadowOf(map).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(routing).getResultIntent());
        return routing;
    }

    static Polyline routeLine(Activity activity) {
        ViewGroup layout = (ViewGroup) activity.findViewById(R.id.map_osm_fragment_vector_maplayout);
        for (int i = 0; i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof MapView)
                for (Layer layer : ((MapView) layout.getChildAt(i)).getLayerManager().getLayers())
                    if (layer instanceof Polyline)
                        return (Polyline) layer;
        return null;
    }

    static String shownDistance(Activity activity) {
        return ((TextView) activity.findViewById(R.id.map_osm_fragment_vector_routing_size)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        installGuide();
    }

    @After
    public void tearDown() {
        BillingService.clearPurchases();
    }

    @Test
    public void footAndCarRoutesBetweenPlacesAreDrawnWithTheirDistance() throws Exception {
        buyOfflineMap();
        final EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class).setup().get();

        Intent foot = shadowOf(askRoute(map, CLOCK, PIER, null)).getResultIntent();
        assertEquals("foot", foot.getStringExtra("routingType"));
        assertEquals(CLOCK[0], foot.getDoubleExtra("startLat", 0), 0);
        assertEquals(PIER[1], foot.getDoubleExtra("endLng", 0), 0);
        AppHarness.waitFor(() -> map.offlineMapFragment != null && map.offlineMapFragment.routeResponses.size() == 1, 30000);
        final double footMetres = map.offlineMapFragment.routeResponses.get(0).getDistance();
        assertTrue("foot " + footMetres, footMetres > 1500 && footMetres < 3000);
        assertTrue(routeLine(map).getLatLongs().size() > 2);
        assertEquals(String.format("%.2f", footMetres / 1000) + " km", shownDistance(map));

        Intent car = shadowOf(askRoute(map, CLOCK, PIER, true)).getResultIntent();
        assertEquals("car", car.getStringExtra("routingType"));
        AppHarness.waitFor(() -> map.offlineMapFragment.routeResponses.size() == 1
                && map.offlineMapFragment.routeResponses.get(0).getDistance() != footMetres, 30000);
        double carMetres = map.offlineMapFragment.routeResponses.get(0).getDistance();
        assertTrue("car " + carMetres, carMetres > footMetres && carMetres < 4000);
        assertEquals(String.format("%.2f", carMetres / 1000) + " km", shownDistance(map));
    }

    @Test
    public void routingFromTheMenuNeedsBothPointsAndOpensTheMapWithTheRoute() throws Exception {
        buyOfflineMap();
        Activity menu = Robolectric.setupActivity(Activity.class);
        new IntentChooser(menu, "routing", "", "");
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(RoutingActivity.class.getName(), started.getComponent().getClassName());
        RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, started).setup().get();
        View route = routing.findViewById(R.id.routing_route_button);
        route.performClick();
        assertEquals("\"From\" - this field is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // my location: not known, then known but outside the map borders, which gives the map centre
        routing.findViewById(R.id.routing_start_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("Your position was not found.", ShadowToast.getTextOfLatestToast());
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(60.17);
        far.setLongitude(24.94);
        far.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) routing.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(far);
        routing.findViewById(R.id.routing_start_button).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("This location is outside the map.", ShadowToast.getTextOfLatestToast());
        assertEquals("59.4375, 24.7465", ((TextView) routing.findViewById(R.id.routing_start_button)).getText().toString());
        route.performClick();
        assertEquals("\"To\" - this field is required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        choose(routing, R.id.routing_end_button, 741, PIER, "Harbour Lighthouse Pier");
        route.performClick();
        assertTrue(routing.isFinishing());
        Intent shown = shadowOf(routing).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(59.4375, shown.getDoubleExtra("startLat", 0), 1e-9);
        final MapActivity map = Robolectric.buildActivity(MapActivity.class, shown).setup().get();
        AppHarness.waitFor(() -> map.offlineMapFragment != null && map.offlineMapFragment.routeResponses.size() == 1, 30000);
        assertEquals(59.4375, routeLine(map).getLatLongs().get(0).latitude, 0.0005);
        assertTrue(map.offlineMapFragment.routeResponses.get(0).getDistance() > 1000);
    }

    @Test
    public void startEqualToEndPointOutsideTheMapAndMissingGraph() throws Exception {
        buyOfflineMap();
        final EasyMapActivity map = Robolectric.buildActivity(EasyMapActivity.class).setup().get();
        askRoute(map, CLOCK, CLOCK, null);
        AppHarness.waitFor(() -> map.offlineMapFragment != null && map.offlineMapFragment.routeResponses.size() == 1, 30000);
        assertEquals(0, map.offlineMapFragment.routeResponses.get(0).getDistance(), 0);
        assertEquals("0.00 km", shownDistance(map));
        assertNull(ShadowToast.getTextOfLatestToast());

        // a start outside the map borders is replaced by the map centre, with a notice
        askRoute(map, new double[]{59.46, 24.70}, CLOCK, null);
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && map.offlineMapFragment.routeResponses.size() == 1, 30000);
        assertEquals("This location is outside the map.", ShadowToast.getTextOfLatestToast());
        assertEquals(59.4375, routeLine(map).getLatLongs().get(0).latitude, 0.0005);
        ShadowToast.reset();

        // without the graphs next to the map file: car is preset and the routing map is reported missing
        File dir = new File(Environment.getExternalStorageDirectory(), "mobotex/offlineMap1427-gh");
        for (File f : dir.listFiles()) {
            if (f.isDirectory())
                for (File g : f.listFiles())
                    g.delete();
            if (!f.getName().endsWith(".map"))
                f.delete();
        }
        RoutingActivity routing = askRoute(map, CLOCK, PIER, null);
        assertEquals("car", shadowOf(routing).getResultIntent().getStringExtra("routingType"));
        AppHarness.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 30000);
        assertEquals("The routing map was not found.", ShadowToast.getTextOfLatestToast());
        assertNull(routeLine(map));
        assertEquals(View.GONE, map.findViewById(R.id.map_osm_fragment_vector_routing_info).getVisibility());
    }
}
