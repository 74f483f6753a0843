/*
 * List-and-map screen for the markers of one map, chosen by the type_id intent extra and
 * optionally narrowed by a name search. getMapItems loads the rows into the shared mapItems field,
 * and handleLocation sorts them by distance from the given location, hides the filter buttons and
 * shows them through a RouteMarkersAdapter. onResume sorts the same rows again from the last
 * stored location. A non-empty searchQuery both filters the query and shows the query text bar.
 */
package com.beldario.appid1427.map_module.route;

import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.map_module.BadgeView;
import com.beldario.appid1427.map_module.BaseMapListActivity;
import com.beldario.appid1427.map_module.FavoriteHelper;

import java.util.HashMap;

public class AttractionsRouteMapActivity extends BaseMapListActivity {

    public final String editable = "Editable";
    public final boolean enabled = true;
    /**
     * Name filter for getMapItems; null or empty lists all markers of the map.
     */
    public String searchQuery = null;
    final String logTag = "AttractionsRouteMapA";
    public RouteMarkersAdapter adapter;
    /**
     * The last location given to handleLocation, reused by onResume to sort again without a new
     * fix; it is null until then.
     */
    private Location currentLocation;

    public AttractionsRouteMapActivity() {
        // The inherited mapType gets the Editable value in the constructor, before any lifecycle
        // callback runs.
        mapType = editable;
    }

    @Override
    protected BaseAdapter getListAdapter() {
        // Null until handleLocation has found at least one item.
        return adapter;
    }

    @Override
    protected void handleLocation(
            Location location, BadgeView badgeView, FavoriteHelper favoriteHelper) {
        currentLocation = location;
        Log.d(logTag, "data.size()= " + mapItems.size());
        // With no items the filter buttons stay and any earlier adapter is kept.
        if (mapItems != null && mapItems.size() > 0) {
            // Спрятать кнопки-фильтры
            hideButtons();
            // кнопки маршрутов
            setupMapButton(1);
            // Установим список
            adapter = new RouteMarkersAdapter(this, mapSorter.sortByDistance(location, mapItems),
                    this.easyTracker);

            // listView may not exist yet; the adapter is kept anyway so getListAdapter and
            // onResume can use it.
            if (listView != null) {
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    protected void initMap(HashMap<String, String> mapItemShowOnLoad, RelativeLayout layout, View mapView, GoogleMap map) {
        // Если передали id пункта для маркера, то покажем только его
        if (infoWindowHelper != null)
            infoWindowHelper.showFavoriteInfo(mapItemShowOnLoad);
    }

    @Override
    protected void reloadMapData() {
        if (infoWindowHelper != null)
            infoWindowHelper.hide();
    }

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        // Проверка на поисковый запрос
        boolean isSearch = false;
        // A non-empty query filters by name and puts the text into textQueryLayout; an empty query
        // hides that bar. The query is matched as typed and with its first letter in upper case,
        // so "park" matches names containing "park" or "Park".
        if (searchQuery != null && !searchQuery.equals("")) {
            isSearch = true;
            // Есть запрос поиска
            if (textQuery != null && textQueryLayout != null) {
                // покажем окно с текстом
                textQuery.setText(searchQuery);
                textQueryLayout.setVisibility(View.VISIBLE);
                textQueryLayout.bringToFront();
            }
        } else {
            // запроса поиска нет, значит
            if (textQueryLayout != null) {
                // спрячем окно с текстом запроса,
                // если оно было видно где-то в другом месте
                textQueryLayout.setVisibility(View.GONE);
            }
        }
        // type_id picks the map row, whose map_id then keys the marker select.
        String type_id = getIntent().getStringExtra("type_id");
        // Так как нам нужен id карты, то
        // переберем список доступных карт и при совпадении type
        MapList db = new MapList(this, mainDbFileName);
        SparseArray<HashMap<String, String>> maps = db.select(new String[]{"map_id"},
                "type_id=?", new String[]{type_id});
        db.closeDatabase();
        // Если карта нашлась, то
        String mapId = "";
        // With no matching map, mapId stays empty and the marker select returns only rows whose
        // map_id is empty.
        if (maps.size() > 0) {
            // получим ее id
            mapId = maps.get(0).get("map_id");
        }
        // Теперь выберем маркеры с заданным map_id
        MarkersTable markersDb = new MarkersTable(this, mainDbFileName);
        // При этом если есть поисковый запрос
        if (isSearch) {
            // Преобразуем первую букву в верхний регистр
            String capitalized = searchQuery.substring(0, 1).toUpperCase() + searchQuery.substring(1);
            // И поиск по наименованию маркера
            mapItems = markersDb.select(new String[]{"latitude", "longitude", "name", "icon_url", "server_id",
                            "more_info_url", "favorite", "id", "map_id", "map_name"},
                    "map_id=? AND (name LIKE ? OR name LIKE ?)",
                    new String[]{mapId, "%" + searchQuery + "%",
                            "%" + capitalized + "%"}, null, null, "id", null);
        } else // Если просто листаем лист
        {
            // по порядку
            mapItems = markersDb.select(new String[]{"latitude", "longitude", "name", "icon_url", "server_id",
                            "more_info_url", "favorite", "id", "map_id", "map_name"},
                    "map_id=?", new String[]{mapId}, null, null, "id", null);
        }
        markersDb.closeDatabase();
        // The result is both stored in mapItems and returned, so the later distance sorting works
        // on this same set.
        return mapItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_listview, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The search action opens the base class's text query dialog; any other item goes to
            // the base handler.
            case R.id.map_favorite_list_action_bar_search:
                // dialogFragment
                super.showTextQueryDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        // After the base onResume, mapItems is sorted again from currentLocation and pushed into
        // the existing adapter; before the first handleLocation the adapter is null and nothing
        // happens.
        super.onResume();
        Log.d(logTag, "onResume");

        // Установим список
        if (adapter != null)
            adapter.updateData(mapSorter.sortByDistance(currentLocation, mapItems));
    }

    @Override
    public void setActionBarTitle() {
        // A title extra takes precedence; the default favorite title is set only when that extra
        // is absent.
        if (getIntent().getStringExtra("title") == null) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }
}
