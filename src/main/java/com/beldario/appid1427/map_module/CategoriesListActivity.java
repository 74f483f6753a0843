/*
 * Lists all map categories from the local map database, sorted by name, and offers an options-menu
 * entry that opens AddYourCompanyActivity. onCreate inflates the layout into the inherited drawer
 * before calling loadCategories, which needs the list view from that layout to exist.
 */
package com.beldario.appid1427.map_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;

import java.util.HashMap;

public class CategoriesListActivity extends SubActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View myActivityView = inflater.inflate(R.layout.categories_list, null, false);
        this.mDrawer.addView(myActivityView, 0);
        loadCategories();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.categories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Returning true marks the tap as handled; every other item goes to the superclass.
            case R.id.categories_add:
                openAddCompany();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void loadCategories() {
        ListView listView = (ListView) findViewById(R.id.categories_list_listview);
        MapList mapList = new MapList(this, new Settings().getDbFileName(this));
        // Only the id and name columns are read. The adapter gets results already held in memory,
        // so the database is closed before the list is shown.
        SparseArray<HashMap<String, String>> results = mapList.select(new String[]{
                "map_id", "map_name"}, "map_name ASC");
        SearchPoiCategoriesAdapter listAdapter = new SearchPoiCategoriesAdapter(this, results, false);
        mapList.closeDatabase();
        listView.setAdapter(listAdapter);
    }

    private void openAddCompany() {
        startActivity(new Intent(this, AddYourCompanyActivity.class));
    }

    public void setActionBarTitle() {
    }
}
