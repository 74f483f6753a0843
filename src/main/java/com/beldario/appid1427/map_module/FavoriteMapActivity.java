package com.beldario.appid1427.map_module;

import android.support.v7.app.ActionBar;
import android.util.SparseArray;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.UserTable;

import java.util.HashMap;

/**
 * The favourites (UserTable favorite=1) as a list and on the map, plus a point just added on
 * the map (serverId).
 */
public class FavoriteMapActivity extends BaseMapActivity {

    @Override
    protected SparseArray<HashMap<String, String>> getMapItems() {
        UserTable userTable = new UserTable(this);
        if (serverId == null)
            mapItems = userTable.select(MapActivity.COLUMNS, "favorite=?", new String[]{"1"}, null, null, "id", null);
        else
            mapItems = userTable.select(MapActivity.COLUMNS, "favorite=? OR server_id=?", new String[]{"1", serverId}, null, null, "id", null);
        userTable.closeDatabase();
        return mapItems;
    }

    /** Stars changed on a place page show when coming back. */
    @Override
    public void onResume() {
        super.onResume();
        getMapItems();
        handleLocation(locationProvider.getLocation(), badge, favoriteHelper);
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.default_favorite));
    }
}
