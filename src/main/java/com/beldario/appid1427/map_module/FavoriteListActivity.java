/*
 * Loads the favourite rows from UserTable once in onCreate, sorts them by distance from the
 * position known at that moment, and shows them in a list whose taps the adapter handles. The
 * location provider starts at creation and is stopped in onDestroy. Later fixes do not re-sort the
 * list.
 */
package com.beldario.appid1427.map_module;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.widget.ListView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.SubActivity;

import java.util.HashMap;

/**
 * Picks a favourite: the favourites sorted by distance; a tap returns it (MarkerListAdapter).
 */
public class FavoriteListActivity extends SubActivity {
    CurrentLocationProvider locationProvider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list layout is inserted into the drawer before the ListView lookup below, which
        // would otherwise find nothing.
        mDrawer.addView(getLayoutInflater().inflate(R.layout.standart_listview, null, false), 0);
        locationProvider = new CurrentLocationProvider(this, "FavoriteListActivity");
        UserTable userTable = new UserTable(this);
        // Rows come back ordered by id, but sortByDistance re-orders them. The database is closed
        // before the adapter is built.
        SparseArray<HashMap<String, String>> rows = userTable.select(MapActivity.COLUMNS, "favorite=?", new String[]{"1"}, null, null, "id", null);
        userTable.closeDatabase();
        ((ListView) findViewById(R.id.standart_listview_listview)).setAdapter(
                new MarkerListAdapter(this, new MapHelper(myPreferencesManager).sortByDistance(locationProvider.getLocation(), rows), null, null));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the GPS and network updates that the provider registered when it was constructed.
        locationProvider.stop();
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.default_favorite));
    }
}
