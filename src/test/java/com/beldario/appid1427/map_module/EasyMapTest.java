/*
 * Robolectric tests on EasyMapActivity, opened with the extras the start flow uses, after the
 * installed database and start preferences are in place. They check the shipped places as markers,
 * the premium prompt while the offline map is unpaid, and the search toolbar: name search, search
 * history, the geocoder on the search key, saved searches and category filtering. openSearch
 * selects the action-bar search item, type sets the text and waits for the loader to hide, rows
 * reads the result titles, and pick clicks a result and waits for the results to clear.
 */
package com.beldario.appid1427.map_module;

import static org.junit.Assert.*;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1427.AppHarness;
import com.beldario.appid1427.AppTestRunner;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.EasySearchHistoryTable;
import com.beldario.appid1427.database.EasySearchTable;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The easy map (the screen every start ends on): its markers and its search toolbar. */
@RunWith(AppTestRunner.class)
public class EasyMapTest {
    Context app;
    /**
     * Built once in setUp; each test works on this screen and its fragments.
     */
    EasyMapActivity map;
    EditText searchField;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // what the start leaves
        AppHarness.installMainDatabase();
        AppHarness.storeStartPreferences();
        // as MainStart opens it
        Intent intent = new Intent(app, EasyMapActivity.class).putExtra("map_trigger", "offline_map").putExtra("is_need_start_activity", true);
        map = Robolectric.buildActivity(EasyMapActivity.class, intent).setup().get();
        searchField = (EditText) map.findViewById(R.id.search_view);
        AppHarness.waitFor(() -> true, 100);
    }

    List<String> rows() {
        List<String> out = new ArrayList<String>();
        for (int i = 0; i < map.searchResultsContainer.getChildCount(); i++)
            out.add(((TextView) map.searchResultsContainer.getChildAt(i).findViewById(R.id.search_by_address_adapter_title)).getText().toString());
        return out;
    }

    void type(String text) throws Exception {
        searchField.setText(text);
        // A GONE loader marks the end of a search, so rows read after this see the finished
        // results; the wait gives up after 5 seconds.
        AppHarness.waitFor(() -> map.findViewById(R.id.search_loader).getVisibility() == View.GONE, 5000);
    }

    void openSearch() {
        map.onOptionsItemSelected(map.optionsMenu.findItem(R.id.action_bar_search));
    }

    /** Picks a result row and waits until the search closes on the map. */
    void pick(int row) throws Exception {
        map.searchResultsContainer.getChildAt(row).performClick();
        // An empty results container means the search has closed on the map.
        AppHarness.waitFor(() -> map.searchResultsContainer.getChildCount() == 0, 5000);
    }

    LatLng camera() {
        return map.mapFragment.map.getCameraPosition().target;
    }

    @Test
    public void showsShippedPlacesAsMarkersOnTheOnlineMapWhileUnpaid() {
        // The requested offline map falls back to the online map: no offline fragment is created,
        // and the premium prompt is shown.
        assertEquals("online_map", map.mapTrigger);
        assertNull(map.offlineMapFragment);
        assertTrue(AppHarness.dialogMessage().startsWith(app.getString(R.string.but_premium_you_will_get)));
        // Every row of the markers table has to appear as exactly one marker.
        MarkersTable markers = new MarkersTable(app, map.mainDbFileName);
        int places = markers.select(new String[]{"id"}, null, null).size();
        markers.closeDatabase();
        List<Marker> shown = map.mapFragment.map.getMarkers();
        assertEquals(places, shown.size());
        boolean tower = false;
        for (Marker m : shown)
            tower |= m.getPosition().latitude == 59.438 && m.getPosition().longitude == 24.7468;
        assertTrue(tower);
    }

    @Test
    public void nameSearchListsPlaceCentresItAndKeepsItInHistory() throws Exception {
        openSearch();
        // Lower-case "guild" finds "Merchant Guild Tower", so the match ignores case and looks
        // inside the name.
        type("guild");
        assertEquals("[Merchant Guild Tower]", rows().toString());
        pick(0);
        // Picking the result centres the camera on the place's stored coordinates, to within 1e-9.
        assertEquals(59.438, camera().latitude, 1e-9);
        assertEquals(24.7468, camera().longitude, 1e-9);
        assertEquals(View.VISIBLE, map.infoWindowHelper.infoView.getVisibility());
        assertEquals("Merchant Guild Tower", ((TextView) map.findViewById(R.id.map_list_title)).getText().toString());
        EasySearchHistoryTable history = new EasySearchHistoryTable(app);
        // Sorting by _id descending gives the newest history row first, which has to be the place
        // just picked.
        assertEquals("1002", history.select(EasySearchHistoryTable.ALL_COLUMNS, "_id DESC").get(0).get("server_id"));
        history.closeDatabase();
        // the empty field lists the history
        openSearch();
        // Clearing the field brings back the history instead of search results.
        type("");
        AppHarness.waitFor(() -> rows().toString().equals("[Merchant Guild Tower]"), 5000);
    }

    @Test
    public void addressSearchKeyAsksTheGeocoder() throws Exception {
        openSearch();
        type("36 Pikk");
        // An address that matches nothing offline leaves the results hidden until the search key
        // is pressed.
        assertEquals(View.GONE, map.searchResultsContainer.getVisibility()); // nothing of that order offline
        // The search key sends the text to the geocoder. Its answer is listed as "Pikk 36", and
        // picking it moves the camera to the answer's coordinates.
        searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppHarness.waitFor(() -> map.searchResultsContainer.getChildCount() > 0, 10000);
        assertEquals("[Pikk 36]", rows().toString());
        pick(0);
        assertEquals(59.4398, camera().latitude, 1e-9);
        assertEquals(24.7474, camera().longitude, 1e-9);
    }

    @Test
    public void emptySearchShowsTwoNewestHistoryRowsAndCategoriesSwitchTheMap() throws Exception {
        openSearch();
        type("zzqx");
        assertEquals(View.GONE, map.searchResultsContainer.getVisibility());
        type("Pikk 7"); // a place's address
        assertEquals("[North Gate Bastion]", rows().toString());
        EasySearchTable saved = new EasySearchTable(app);
        // Three saved searches are inserted in order, so the last one has the highest id.
        saved.createTableIfNotExists();
        for (String name : new String[]{"First", "Second", "Third"}) {
            ContentValues values = new ContentValues();
            values.put("name", name);
            saved.insert(values);
        }
        saved.closeDatabase();
        // Text of spaces only counts as empty and lists the two newest saved searches, newest
        // first.
        type("  ");
        AppHarness.waitFor(() -> rows().toString().equals("[Third, Second]"), 5000);
        // a category name lists the category; picking it shows only its places
        type("Museums");
        assertEquals("Museums", rows().get(0));
        pick(0);
        // Picking the category replaces the shown places with its five, both in mapItems and as
        // markers.
        assertEquals(5, map.mapItems.size());
        assertEquals(5, map.mapFragment.map.getMarkers().size());
    }
}
