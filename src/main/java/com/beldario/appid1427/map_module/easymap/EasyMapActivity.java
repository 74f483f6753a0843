/*
 * Adds a toolbar to the base map screen, with a search field and actions, and decides which place
 * rows the map shows. Typing searches through EasyMapController, the keyboard's action key also
 * asks the online geocoder, and geocoder answers come back through onAddressSearchResult to the
 * same controller. getMapItems joins the places of the selected category, or all places, with the
 * user's own points. openMap then either switches the category or centres on the chosen row and
 * opens its panel. The two spice managers run between onStart and onStop, and a routing result is
 * drawn through showRoute.
 */
package com.beldario.appid1427.map_module.easymap;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.octo.android.robospice.SpiceManager;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.map_module.BaseMapActivity;
import com.beldario.appid1427.map_module.PlaceItem;
import com.beldario.appid1427.network.Helper;
import com.beldario.appid1427.network.address_search.AddressBingSearchService;
import com.beldario.appid1427.network.address_search.AddressYandexSearchService;

import org.mapsforge.core.model.LatLong;
import org.mapsforge.map.android.view.MapView;

import java.util.HashMap;

import retrofit.client.Response;

/**
 * The main map: the places of the guide (or of one category) with the own points, the search
 * field in the toolbar (places, maps, addresses, history), my position and the routing entry.
 */
public class EasyMapActivity extends BaseMapActivity {
    public Menu optionsMenu;
    public ActionBarDrawerToggle drawerToggle;
    public ViewGroup searchResultsContainer;
    public EasyMapController searchController;
    /** The same controller, under the name MyTaskGet hands geocoder answers to. */
    public EasyMapController addressHelper;
    SearchToolbarController toolbarController;
    /**
     * An empty or null selectedMapId shows every place; selectedPoiMapId takes effect only through
     * loadPoiMap.
     */
    public String selectedMapId, selectedPoiMapId;
    SpiceManager bingSpice = new SpiceManager(AddressBingSearchService.class);
    SpiceManager yandexSpice = new SpiceManager(AddressYandexSearchService.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The easy map layout goes in at index 0 of the tabs' parent, ahead of the base screen's
        // views.
        ViewGroup content = (ViewGroup) findViewById(R.id.base_map_tabs).getParent();
        content.addView(getLayoutInflater().inflate(R.layout.easy_map, content, false), 0);
        searchResultsContainer = (ViewGroup) findViewById(R.id.easy_map_results);
        Toolbar toolbar = (Toolbar) findViewById(R.id.easy_map_toolbar);
        toolbar.inflateMenu(R.menu.easy_map);
        optionsMenu = toolbar.getMenu();
        // Toolbar items are routed into onOptionsItemSelected, so both share one switch.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                return onOptionsItemSelected(item);
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.app_name, R.string.app_name);
        mDrawer.setDrawerListener(drawerToggle);
        // One controller serves both fields, so geocoder answers reach the same state that the
        // text search uses.
        searchController = addressHelper = new EasyMapController(this);
        toolbarController = new SearchToolbarController(this, toolbar);

        final EditText searchView = (EditText) findViewById(R.id.search_view);
        searchView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Edits made while the search is hidden start no search.
                if (!toolbarController.searchHidden)
                    searchController.search(s.toString(), false);
            }
        });
        // the keyboard's search key also asks the online geocoder
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Every editor action is consumed and runs the online search on the current text.
                searchController.search(searchView.getText().toString(), true);
                return true;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_bar_search:
                // Opening the search runs the current text at once, without the online geocoder.
                toolbarController.setSearchMode(true);
                searchController.search(((EditText) findViewById(R.id.search_view)).getText().toString(), false);
                return true;
            case R.id.easy_map_my_position:
                Location location = locationProvider.getCurrentLocation();
                if (location == null)
                    Toast.makeText(this, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
                else
                    centerMap(location.getLatitude(), location.getLongitude());
                return true;
            case R.id.easy_map_routing:
                // The routing choice is left to IntentChooser.
                new IntentChooser(this, "routing_from_easy_map", "", "");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /** The places of the chosen category (all without one) and the own points. */
    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        MarkersTable markers = new MarkersTable(this, mainDbFileName);
        // Rows are ordered by id and, with a category, limited to its map_id; the field is kept
        // for openMap to scan.
        mapItems = TextUtils.isEmpty(selectedMapId) ? markers.select(null, null, null, "id")
                : markers.select(null, "map_id=?", new String[]{selectedMapId}, "id");
        markers.closeDatabase();
        UserTable userTable = new UserTable(this);
        SparseArray<HashMap<String, String>> points = userTable.select(null, "user_point=?", new String[]{"1"});
        userTable.closeDatabase();
        // Own points are read by keys 0 to size-1, and each is appended at a key equal to the
        // current size, so after 5 rows the points take keys 5, 6 and so on.
        for (int i = 0; i < points.size(); i++)
            mapItems.append(mapItems.size(), points.get(i));
        return mapItems;
    }

    /**
     * Centres both the fragment's map, if any, and every vector MapView in the layout at zoom 16.
     */
    final void centerMap(double latitude, double longitude) {
        if (mapFragment != null)
            mapFragment.moveCamera(new LatLng(latitude, longitude), 16);
        ViewGroup layout = (ViewGroup) findViewById(R.id.map_osm_fragment_vector_maplayout);
        // A missing layout ends the loop at once.
        for (int i = 0; layout != null && i < layout.getChildCount(); i++)
            if (layout.getChildAt(i) instanceof MapView) {
                ((MapView) layout.getChildAt(i)).getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));
                ((MapView) layout.getChildAt(i)).getModel().mapViewPosition.setZoomLevel((byte) 16);
            }
    }

    /** Shows the search row just saved: a map as the category shown, else centred, a place with its panel. */
    public void openMap() {
        PlaceItem item = searchController.selected;
        toolbarController.setSearchMode(false);
        // A map row without a server id switches the category; the items are reloaded first so
        // that the fragment shown after needMapCenter draws the new set.
        if (!TextUtils.isEmpty(item.getMapId()) && TextUtils.isEmpty(item.getServerId())) {
            setCategory(item.getMapId());
            getMapItems();
            needMapCenter = true;
            showSelectedFragment();
            return;
        }
        // Places and addresses are centred; a panel opens only for rows whose server_id matches,
        // so an address with no server id only moves the map.
        centerMap(item.getLatitude(), item.getLongitude());
        for (int i = 0; i < mapItems.size(); i++)
            if (!TextUtils.isEmpty(item.getServerId()) && item.getServerId().equals(mapItems.valueAt(i).get("server_id")))
                initMap(mapItems.valueAt(i), null, null, null);
    }

    /** A geocoder answer (null when it failed) goes to the parser as text. */
    public void onAddressSearchResult(Response response, int engine) {
        // The helper turns the response into text, and the engine number tells the parser which
        // geocoder answered.
        addressHelper.handleAddressResult(new Helper().getMyBodyString(response), engine);
    }

    public void setCategory(String mapId) {
        selectedMapId = mapId;
    }

    public void reloadPoints() {
        refreshVisibleMap();
    }

    public void loadSelectedMap() {
        reloadPoints();
    }

    public void loadPoiMap() {
        // The POI category is set before the refresh so that getMapItems reads it.
        setCategory(selectedPoiMapId);
        reloadPoints();
    }

    public void closeAllViews() {
        // The search bar is closed only when it is open.
        if (!toolbarController.searchHidden)
            toolbarController.setSearchMode(false);
        infoWindowHelper.hide();
        mDrawer.closeDrawers();
    }

    /** A map download has started: the offline map shows its progress. */
    public void reloadRightDrawerFragment() {
        updateOfflineStatus();
    }

    /** The easy map has no extra map buttons; the map fragments reset them to state 0. */
    public void setupEasyMapButton(int state) {
    }

    public void setupExtraButton(int state) {
    }

    /** 6546: the route chosen in RoutingActivity is drawn on the offline map. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A route is drawn only for request code 6546 with RESULT_OK; missing coordinates read as
        // 0.
        if (requestCode == 6546 && resultCode == RESULT_OK && data != null)
            showRoute(data.getStringExtra("routingType"), data.getDoubleExtra("startLat", 0), data.getDoubleExtra("startLng", 0),
                    data.getDoubleExtra("endLat", 0), data.getDoubleExtra("endLng", 0));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spice managers run only while the activity is started.
        bingSpice.start(this);
        yandexSpice.start(this);
    }

    @Override
    public void onStop() {
        // Both are told to stop before the superclass stops the activity.
        bingSpice.shouldStop();
        yandexSpice.shouldStop();
        super.onStop();
    }

    @Override
    public void setActionBarTitle() {
    }
}
