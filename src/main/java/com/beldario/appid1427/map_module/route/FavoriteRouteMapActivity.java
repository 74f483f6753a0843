/*
 * List-and-map screen for the markers the user marked as favorite, read from the user table with
 * favorite=1. getMapItems fills the shared mapItems, and handleLocation sorts them by distance,
 * hides the filter buttons and shows them through a RouteMarkersAdapter. onResume sorts them again
 * from the last stored location. getMapItems also reads the sqlite version from the version table
 * to choose a column list.
 */
package com.beldario.appid1427.map_module.route;

import android.location.Location;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.database.VersionTable;
import com.beldario.appid1427.map_module.BadgeView;
import com.beldario.appid1427.map_module.BaseMapListActivity;
import com.beldario.appid1427.map_module.FavoriteHelper;

import java.util.HashMap;

public class FavoriteRouteMapActivity extends BaseMapListActivity {
    public final String editable = "Editable";
    final String logTag = "FavoriteRouteMapAc-ty";
    private RouteMarkersAdapter adapter;
    /**
     * The last location from handleLocation, used by onResume to sort again; null until then.
     */
    private Location currentLocation;

    public FavoriteRouteMapActivity() {
        mapType = editable;
    }


    @Override
    protected BaseAdapter getListAdapter() {
        return adapter;
    }

    @Override
    protected void handleLocation(
            Location location, BadgeView badgeView, FavoriteHelper favoriteHelper) {
        currentLocation = location;
        Log.d(logTag, "data.size()= " + mapItems.size());
        // With an empty favorites list the screen keeps its filter buttons and any earlier
        // adapter.
        if (mapItems != null && mapItems.size() > 0) {
            // Спрятать кнопки-фильтры
            hideButtons();
            // кнопки маршрутов
            setupMapButton(1);
            // Установим список
            adapter = new RouteMarkersAdapter(this, mapSorter.sortByDistance(location, mapItems),
                    this.easyTracker);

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
        String[] requiredColumns;
        // Проверим версию SQL
        DbManager versionTable = new VersionTable(this, mainDbFileName);
        // The version stays 0 when the table is missing or empty, which selects the short column
        // list.
        int sqlVersion = 0;
        if (versionTable.isTableExists()) {
            // Таблица существует, значит в ней есть данные и мы можем её запросить
            SparseArray<HashMap<String, String>> version = versionTable.select(new String[]{"sqlite"});
            // Если мы тут, то значит данные в таблице есть,
            // проверим и так на всякий случай их наличие
            if (version != null && version.size() != 0) {
                // Получаем текущую версию sql базы
                sqlVersion = Integer.valueOf(version.get(0).get("sqlite"));
            }
        }
        // Закрываем базу
        versionTable.closeDatabase();
        // Формируем запрос соответственно версии базы
        if (sqlVersion > 1) {
            // Versions above 1, e.g. 2, add the author, website and rating columns for fifteen in
            // all; 0 or 1 use the ten base columns.
            requiredColumns = new String[]{"latitude", "longitude", "name", "icon_url", "server_id",
                    "more_info_url", "favorite", "id", "map_id", "map_name","descriptionAuthor","website","ratingPlus","ratingMinus","author"};
        } else {
            requiredColumns = new String[]{"latitude", "longitude", "name", "icon_url", "server_id",
                    "more_info_url", "favorite", "id", "map_id", "map_name"};
        }
        // UserTable is opened with only the context, unlike VersionTable, which gets
        // mainDbFileName.
        DbManager usersFavoritesTable = new UserTable(this);
        // Запрашиваем список всех закреплённых пользователем маркеров
        mapItems = usersFavoritesTable.select(new String[]{"latitude", "longitude", "name", "icon_url", "server_id",
                        "more_info_url", "favorite", "id", "map_id", "map_name"},
                "favorite=?",
                new String[]{"1"},
                null, null, "id", null);
        // закрываем текущую таблицу пользователя
        usersFavoritesTable.closeDatabase();
        // Rows are ordered by id here; distance order is applied later in handleLocation and
        // onResume.
        return mapItems;
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter is null until handleLocation has found favorites, so nothing is refreshed before
        // that.
        Log.d(logTag, "onResume");
        // Установим список
        if (adapter != null)
            adapter.updateData(mapSorter.sortByDistance(currentLocation, mapItems));
    }

    @Override
    public void setActionBarTitle() {
        // The default favorite title is set only when no title extra was passed.
        if (getIntent().getStringExtra("title") == null) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setTitle(getString(R.string.default_favorite));
            }
        }
    }
}
