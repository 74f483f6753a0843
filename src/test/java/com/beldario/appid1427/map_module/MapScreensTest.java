/*
 * Robolectric tests for category maps, the bottom info panel, the search screen with its name,
 * address and coordinate tabs, favourites, and the map settings. Each test starts from a bare
 * Activity that acts as the menu, from which IntentChooser starts the screens. setUp installs the
 * database and start preferences, places the user at a fixed position and connects billing;
 * tearDown clears recorded purchases, so a purchase made in one test does not unlock the offline
 * map in the next. Helpers build whatever IntentChooser started, read list titles, find markers by
 * server_id, and carry the search screen's result back to the map.
 */
package com.beldario.appid1427.map_module;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.contact_page.NormalContactPageActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Category maps, the bottom panel, the search screen, favourites and the map settings. */
@RunWith(AppTestRunner.class)
public class MapScreensTest {
    Context app;
    /**
     * A plain activity that the tests use only as the source of IntentChooser's intents, the way a
     * menu screen would use it.
     */
    Activity menu;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppHarness.installMainDatabase();
        AppHarness.storeStartPreferences();
        AppHarness.placeUser(59.4425, 24.7495); // at North Gate Bastion
        AppHarness.connectBilling();
        // Built last, after the database, preferences, position and billing are in place.
        menu = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Purchases are recorded statically in BillingService, so without this they would carry
        // over into later tests.
        BillingService.clearPurchases();
    }

    /** What IntentChooser starts from a menu, created. */
    <T extends Activity> ActivityController<T> open(Activity from, String type, String data, String title, Class<T> cls) {
        // The constructor starts the intent. getNextStartedActivity removes it from the queue, the
        // target class is checked, and the activity is built and set up from that intent.
        new IntentChooser(from, type, data, title);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    static List<String> titles(ListView list, int titleId) {
        List<String> out = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++)
            out.add(((TextView) adapter.getView(i, null, list).findViewById(titleId)).getText().toString());
        return out;
    }

    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    MapActivity museums() {
        CategoriesListActivity categories = open(menu, "categories_list", "", "All categories", CategoriesListActivity.class).get();
        ListView list = (ListView) categories.findViewById(R.id.categories_list_listview);
        // Clicks the Museums row by its position among the category titles, so the order of
        // categories does not matter.
        row(list, titles(list, R.id.search_poi_categories_item_title).indexOf("Museums")).performClick();
        // Returns the museums map, data "2", started through IntentChooser from the categories
        // screen.
        return open(categories, "map", "2", "Museums", MapActivity.class).get();
    }

    static Marker marker(BaseMapActivity map, String serverId) {
        for (Marker m : map.mapFragment.map.getMarkers())
            if (map.mapFragment.markerData.get(m) != null && serverId.equals(((HashMap<?, ?>) map.mapFragment.markerData.get(m)).get("server_id")))
                return m;
        // No marker with that server_id gives null, which the callers check with assertNotNull.
        return null;
    }

    /** The map the menu's "search" opens; it waits for the search screen. */
    ActivityController<MapActivity> searchFromMenu() {
        return open(menu, "search", "", "Search", MapActivity.class);
    }

    SearchActivity searchScreen(ActivityController<MapActivity> map, int tab) throws Exception {
        // Peeks instead of popping, so answer can later take the same request and pass its intent
        // back with the result.
        ShadowActivity.IntentForResult request = shadowOf(map.get()).peekNextStartedActivityForResult();
        assertEquals(464, request.requestCode);
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, request.intent).setup().get();
        // The tab is clicked after setup, so each test decides which search mode it drives.
        s.findViewById(tab).performClick();
        AppHarness.waitFor(() -> true, 50);
        return s;
    }

    /** The search screen's answer back on the map, which resumes. */
    void answer(ActivityController<MapActivity> map, SearchActivity s) {
        assertTrue(s.isFinishing());
        // Pausing, delivering the result and resuming reproduces a return from the search screen,
        // and the map applies the result when it resumes.
        map.pause();
        shadowOf(map.get()).receiveResult(shadowOf(map.get()).getNextStartedActivityForResult().intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        map.resume();
    }

    @Test
    public void categoryOpensMapWithItsPlacesAsMarkersAndNearestFirstList() {
        MapActivity map = museums();
        assertEquals(5, map.mapFragment.map.getMarkers().size());
        assertNotNull(marker(map, "2003"));
        // The list is ordered by distance from the user's position, so the place nearest the North
        // Gate Bastion comes first.
        assertEquals("[Maritime Lantern Museum, Toy and Puppet House, City History Museum, Museum of Printing, Kaar Modern Art Gallery]",
                titles(map.listView, R.id.contacts_listview_title).toString());
    }

    @Test
    public void listRowReusedForThePlaceWhereTheUserStandsShowsNoOldDistance() {
        AppHarness.placeUser(59.4412, 24.748); // at the Maritime Lantern Museum
        MapActivity map = museums();
        ListAdapter rows = map.listView.getAdapter();
        // Row 1 is a place the user is not at, so its distance text is not empty.
        View row = rows.getView(1, null, map.listView);
        assertTrue(((TextView) row.findViewById(R.id.contacts_listview_cite)).getText().length() > 0);
        // Passes row 1's view back in as convertView for the place where the user stands. Its
        // distance text has to be cleared, not left at the old value.
        row = rows.getView(0, row, map.listView);
        assertEquals("Maritime Lantern Museum", ((TextView) row.findViewById(R.id.contacts_listview_title)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.contacts_listview_cite)).getText().toString());
    }

    @Test
    public void tappedMarkerShowsPanelThatOpensThePlacePage() {
        MapActivity map = museums();
        // The marker for server id 2003 fills the panel with that place's name and its category.
        map.mapFragment.map.performMarkerClick(marker(map, "2003"));
        assertEquals(View.VISIBLE, map.infoWindowHelper.infoView.getVisibility());
        assertEquals("Museum of Printing", ((TextView) map.findViewById(R.id.map_list_title)).getText().toString());
        assertEquals("Museums", ((TextView) map.findViewById(R.id.map_list_type)).getText().toString());
        map.findViewById(R.id.map_list_item_layout).performClick();
        Intent page = shadowOf(map).getNextStartedActivity();
        assertEquals(NormalContactPageActivity.class.getName(), page.getComponent().getClassName());
        // The page intent carries the place's server id and the id of the map it came from.
        assertEquals("2003", page.getStringExtra("server_id"));
        assertEquals("2", page.getStringExtra("map_id"));
    }

    @Test
    public void searchScreenFindsPlaceByNameAndTheMapShowsIt() throws Exception {
        ActivityController<MapActivity> map = searchFromMenu();
        SearchActivity s = searchScreen(map, R.id.search_tab_poi);
        ListView list = (ListView) s.findViewById(R.id.search_poi_listview);
        ((EditText) s.findViewById(R.id.search_poi_edit_text)).setText("lantern");
        // The categories adapter shown for an empty field is replaced by SearchPoiAdapter once the
        // typed text has been searched.
        AppHarness.waitFor(() -> list.getAdapter() instanceof SearchPoiAdapter, 5000);
        assertEquals("[Maritime Lantern Museum]", titles(list, R.id.search_poi_title).toString());
        row(list, 0).performClick();
        // The chosen place travels back as its server id, 2002.
        assertEquals("2002", shadowOf(s).getResultIntent().getStringExtra("search_server_id"));
        answer(map, s);
        // After the answer the map shows only the chosen place, centred on its coordinates.
        assertEquals(1, map.get().mapFragment.map.getMarkers().size());
        LatLng at = map.get().mapFragment.map.getCameraPosition().target;
        assertEquals(59.4412, at.latitude, 1e-9);
        assertEquals(24.748, at.longitude, 1e-9);
        assertEquals("Maritime Lantern Museum", ((TextView) map.get().findViewById(R.id.map_list_title)).getText().toString());
    }

    @Test
    public void addressNotFoundOfflineIsAskedOfTheGeocoder() throws Exception {
        ActivityController<MapActivity> map = searchFromMenu();
        SearchActivity s = searchScreen(map, R.id.search_tab_address);
        ListView list = (ListView) s.findViewById(R.id.search_address_listview);
        assertEquals("[Pikk 36]", geocoded(s, "36 Pikk"));
        row(list, 0).performClick();
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(59.4398, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(24.7474, result.getDoubleExtra("longitude", 0), 1e-9);
        answer(map, s);
        // The map list shows the text that was typed, "36 Pikk", not the geocoder's "Pikk 36".
        assertEquals("[36 Pikk]", titles(map.get().listView, R.id.contacts_listview_title).toString());

        // with no position known, the geocoder still answers the query
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        assertEquals("[Mere pst 5]", geocoded(searchScreen(searchFromMenu(), R.id.search_tab_address), "5 Mere"));
    }

    /** An address typed in the search, not found offline and asked of the geocoder: the titles listed. */
    String geocoded(SearchActivity s, String address) throws Exception {
        ListView list = (ListView) s.findViewById(R.id.search_address_listview);
        // Keeps the last dialog so the wait can detect the "not found" dialog raised for this
        // text.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) s.findViewById(R.id.search_address_edit_text)).setText(address);
        AppHarness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 5000);
        assertEquals(app.getString(R.string.search_address_not_found), AppHarness.dialogMessage());
        // Confirming the dialog sends the address to the geocoder; its answer can take up to 10
        // seconds to fill the list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.waitFor(() -> list.getAdapter() != null, 10000);
        return titles(list, R.id.search_by_address_adapter_title).toString();
    }

    @Test
    public void coordinatesBecomeAnOwnPointOnTheMap() throws Exception {
        ActivityController<MapActivity> map = searchFromMenu();
        SearchActivity s = searchScreen(map, R.id.search_tab_coordinates);
        // Each coordinate is split into a whole-degree field and a decimal field: "59" and "4375"
        // give 59.4375, and "24" and "75" give 24.75.
        int[] fields = {R.id.search_coordinates_latitude_start1, R.id.search_coordinates_latitude_end1,
                R.id.search_coordinates_longitude_start1, R.id.search_coordinates_longitude_end1};
        String[] values = {"59", "4375", "24", "75"};
        for (int i = 0; i < 4; i++)
            ((EditText) s.findViewById(fields[i])).setText(values[i]);
        s.findViewById(R.id.search_coordinates_search).performClick();
        Intent result = shadowOf(s).getResultIntent();
        assertEquals(59.4375, result.getDoubleExtra("latitude", 0), 1e-5);
        assertEquals(24.75, result.getDoubleExtra("longitude", 0), 1e-5);
        UserTable users = new UserTable(app);
        // The searched coordinates are stored as exactly one user point under the server id
        // returned in the result.
        assertEquals(1, users.select(new String[]{"name"}, "server_id=? AND user_point=?",
                new String[]{result.getStringExtra("search_server_id"), "1"}).size());
        users.closeDatabase();
        answer(map, s);
        assertEquals(1, map.get().mapFragment.map.getMarkers().size());
    }

    @Test
    public void searchFieldsAreCheckedAsTheCodeDoes() throws Exception {
        ActivityController<MapActivity> map = searchFromMenu();
        // the empty place search lists the categories
        SearchActivity s = searchScreen(map, R.id.search_tab_poi);
        // With nothing typed, the name tab lists the categories in the order shown.
        assertEquals("[Food & Drink, Hotels, Museums, Parks, Shopping, Sights]",
                titles((ListView) s.findViewById(R.id.search_poi_listview), R.id.search_poi_categories_item_title).toString());
        // an address is looked for from four letters on; found offline, no question
        s = searchScreen(map, R.id.search_tab_address);
        ListView list = (ListView) s.findViewById(R.id.search_address_listview);
        EditText address = (EditText) s.findViewById(R.id.search_address_edit_text);
        // Three letters are not searched, so no adapter is set.
        address.setText("Pik");
        AppHarness.waitFor(() -> true, 200);
        assertNull(list.getAdapter());
        address.setText("Pikk 7");
        AppHarness.waitFor(() -> list.getAdapter() != null, 5000);
        // "Pikk 7" is found offline as "Pikk 70", and no geocoder question is raised.
        assertEquals("[Pikk 70]", titles(list, R.id.search_by_address_adapter_title).toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // coordinates: an empty or non-numeric field is not searched; without decimals they are whole degrees
        s = searchScreen(map, R.id.search_tab_coordinates);
        EditText latitude = (EditText) s.findViewById(R.id.search_coordinates_latitude_start1);
        // Pressing search with every field empty starts no search, and neither does the
        // non-numeric "-" that follows.
        s.findViewById(R.id.search_coordinates_search).performClick();
        latitude.setText("-");
        ((EditText) s.findViewById(R.id.search_coordinates_longitude_start1)).setText("24");
        s.findViewById(R.id.search_coordinates_search).performClick();
        assertFalse(s.isFinishing());
        // Whole degrees with empty decimal fields give exactly 59.0 and 24.0.
        latitude.setText("59");
        s.findViewById(R.id.search_coordinates_search).performClick();
        assertEquals(59.0, shadowOf(s).getResultIntent().getDoubleExtra("latitude", 0), 0);
        assertEquals(24.0, shadowOf(s).getResultIntent().getDoubleExtra("longitude", 0), 0);
    }

    @Test
    public void withoutMapListTheSearchListsMenuMapsAndOneWithoutTitleOpens() throws Exception {
        // Changes the installed database directly: the map list table is dropped and the menu row
        // with button_id 2 loses its title. The database is closed before the search screen is
        // built.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(new Settings().getDbFileName(app)).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("DROP TABLE map_list");
        db.execSQL("UPDATE main_menu SET title=NULL WHERE button_id='2'");
        db.close();
        SearchActivity s = searchScreen(searchFromMenu(), R.id.search_tab_poi);
        // Without the map list, the name tab lists the menu's maps; the first row opens
        // MapActivity with url "2" even though that row has no title.
        row((ListView) s.findViewById(R.id.search_poi_listview), 0).performClick();
        Intent opened = shadowOf(s).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("2", opened.getStringExtra("url"));
    }

    @Test
    public void starredPlaceIsInFavouritesUntilUnstarred() {
        MapActivity map = museums();
        map.mapFragment.map.performMarkerClick(marker(map, "2003"));
        // Stars the place from its panel, which adds it to favourites.
        map.findViewById(R.id.map_list_favorite).performClick();
        FavoriteMapActivity favourites = open(map, "favorites", "", "Favorites", FavoriteMapActivity.class).get();
        // Favourites open on the list view, which has to contain the starred place.
        assertEquals("list", favourites.mapTrigger);
        assertEquals("[Museum of Printing]", titles(favourites.listView, R.id.contacts_listview_title).toString());
        // Switching to the online tab shows the starred place as a marker.
        favourites.findViewById(R.id.base_map_tab_online).performClick();
        assertNotNull(marker(favourites, "2003"));
        // unstarred from its panel on the favourites map
        favourites.mapFragment.map.performMarkerClick(marker(favourites, "2003"));
        // Unstarring from the panel on the favourites map removes both its marker and its list row
        // at once.
        favourites.findViewById(R.id.map_list_favorite).performClick();
        assertEquals(0, favourites.mapFragment.map.getMarkers().size());
        assertEquals("[]", titles(favourites.listView, R.id.contacts_listview_title).toString());
    }

    @Test
    public void offlineMapNeedsThePurchase() {
        MapActivity map = museums();
        // Without the purchase, the offline tab leaves the online map in place and shows the
        // premium prompt.
        map.findViewById(R.id.base_map_tab_offline).performClick();
        assertEquals("online_map", map.mapTrigger);
        assertNull(map.offlineMapFragment);
        assertNotNull(map.mapFragment);
        assertTrue(AppHarness.dialogMessage().startsWith(app.getString(R.string.but_premium_you_will_get)));
    }

    /** Map settings: the type row's dialog, then OK on the settings. */
    static void chooseMapType(MapActivity map, int item) {
        // Opens the settings dialog from the options item. Row 0 of that dialog opens the map-type
        // choice, and the choice is confirmed before the settings themselves.
        map.onOptionsItemSelected(new RoboMenuItem(R.id.base_map_settings));
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = (ListView) shadowOf(settings).getView();
        row(rows, 0).performClick();
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(item);
        types.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the dialog buttons before the fragments
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rasterMapKeepsItsZoomWhenLeftAndReturnedTo() throws Exception {
        // The purchase is recorded before the map is built, and checkPurchases(null) makes the
        // screen read it.
        BillingService.recordPurchase(Settings.MAP_SKU);
        ActivityController<MapActivity> map = open(menu, "map", "2", "Museums", MapActivity.class);
        map.get().billingHelper.checkPurchases(null);
        map.get().findViewById(R.id.base_map_tab_offline).performClick();
        // Item 0 selects the raster map, as the last test confirms.
        chooseMapType(map.get(), 0);
        org.osmdroid.views.MapView raster = map.get().rasterMapFragment.mapView;
        AppHarness.waitFor(() -> true, 100);
        // The zoom read after the raster map settles has to survive two pause and resume cycles
        // unchanged.
        int zoom = raster.getZoomLevel();
        for (int i = 0; i < 2; i++) {
            map.pause().resume();
            AppHarness.waitFor(() -> true, 100);
        }
        assertEquals(zoom, raster.getZoomLevel());
    }

    @Test
    public void mapSettingsSwitchTheBoughtOfflineMapBetweenRasterAndVector() {
        MapActivity map = museums();
        // Here the purchase is recorded after the map exists, so purchases are checked again
        // before the offline tab is used.
        BillingService.recordPurchase(Settings.MAP_SKU);
        map.billingHelper.checkPurchases(null);
        map.findViewById(R.id.base_map_tab_offline).performClick();
        assertNotNull(map.offlineMapFragment); // the server's type: vector
        // Item 0 swaps the vector fragment for a raster one and item 1 swaps it back; only one of
        // the two fragments exists at a time.
        chooseMapType(map, 0);
        assertNotNull(map.rasterMapFragment);
        assertNull(map.offlineMapFragment);
        chooseMapType(map, 1);
        assertNotNull(map.offlineMapFragment);
        assertNull(map.rasterMapFragment);
    }
}
