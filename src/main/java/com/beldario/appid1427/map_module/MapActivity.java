package com.beldario.appid1427.map_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.UserTable;

import java.util.HashMap;

/**
 * The places of one category (extra "url" = map id) on the map and in the list. A place given by
 * "server_id" (a search result, an own point) is shown with them, or alone with "is_need_map_center"
 * (show on map), so that the map selects and centres it. With "isNeedShowSearch" the
 * search opens first; with route extras (startLat ... routingType) the route is drawn.
 */
public class MapActivity extends BaseMapActivity {
    public static final String[] COLUMNS = {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url",
            "favorite", "id", "map_id", "map_name", "user_point", "address", "recommended"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (savedInstanceState == null && intent.getBooleanExtra("isNeedShowSearch", false))
            startActivityForResult(new Intent(this, SearchActivity.class), 464);
        if (intent.getStringExtra("routingType") != null)
            showRoute(intent.getStringExtra("routingType"), intent.getDoubleExtra("startLat", 0), intent.getDoubleExtra("startLng", 0),
                    intent.getDoubleExtra("endLat", 0), intent.getDoubleExtra("endLng", 0));
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        SparseArray<HashMap<String, String>> rows = new SparseArray<HashMap<String, String>>();
        MarkersTable markers = new MarkersTable(this, mainDbFileName);
        if (mapId != null && !mapId.equals("") && (serverId == null || !getIntent().getBooleanExtra("is_need_map_center", false)))
            rows = markers.select(COLUMNS, "map_id=?", new String[]{mapId}, null, null, "id", null);
        if (serverId != null && !contains(rows, serverId)) {
            SparseArray<HashMap<String, String>> point = markers.select(COLUMNS, "server_id=?", new String[]{serverId});
            if (point == null || point.size() == 0) {
                UserTable userTable = new UserTable(this);
                point = userTable.select(COLUMNS, "server_id=?", new String[]{serverId});
                userTable.closeDatabase();
            }
            if (point != null && point.size() > 0)
                rows.append(rows.size(), point.get(0));
        }
        markers.closeDatabase();
        mapItems = rows;
        return mapItems;
    }

    private boolean contains(SparseArray<HashMap<String, String>> rows, String id) {
        for (int i = 0; i < rows.size(); i++)
            if (id.equals(rows.valueAt(i).get("server_id")))
                return true;
        return false;
    }

    /**
     * A place chosen in the search is shown and centred; leaving the search unchosen from the
     * menu's search goes back to the menu.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 464)
            return;
        if (resultCode == RESULT_OK && data != null) {
            serverId = data.getStringExtra("search_server_id");
            needMapCenter = true;
            // the map fragment reloads its markers when this screen resumes
            getMapItems();
            handleLocation(locationProvider.getLocation(), badge, favoriteHelper);
        } else if (getIntent().getBooleanExtra("backToMainMenu", false)) {
            finish();
        }
    }

    @Override
    public void setActionBarTitle() {
    }
}
