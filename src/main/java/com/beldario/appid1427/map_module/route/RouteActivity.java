/*
 * Lists the stored routes under a header row that opens the route-creation dialog. Tapping a route
 * starts RouteMapActivity with that route's id and name, and passes on the map_trigger extra this
 * activity was started with. The options menu offers the same creation dialog and a screen for
 * downloading routes. The list is rebuilt from RouteTable on each resume.
 */
package com.beldario.appid1427.map_module.route;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.RouteTable;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;

import java.util.HashMap;

/**
 * The routes (days) of the guide. A route opens on the route map; the header creates days,
 * the menu also downloads routes.
 */
public class RouteActivity extends SubActivity {
    ListView listView;
    SparseArray<HashMap<String, String>> routes = new SparseArray<HashMap<String, String>>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mDrawer.addView(getLayoutInflater().inflate(R.layout.standart_listview, null, false), 0);
        listView = (ListView) findViewById(R.id.standart_listview_listview);
        TextView header = new TextView(this);
        header.setPadding(32, 32, 32, 32);
        header.setText(getString(R.string.generate_new_route));
        // The header takes list position 0, so every route row sits one position lower than its
        // key in routes.
        listView.addHeaderView(header);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    new CreateRoutesDialog(RouteActivity.this).showDialog();
                    return;
                }
                // Shifts past the header: tapping position 3 reads the route keyed 2.
                HashMap<String, String> route = routes.get(position - 1);
                Intent intent = new Intent(RouteActivity.this, RouteMapActivity.class);
                // The route id travels under the "url" key and its name under "title".
                intent.putExtra("url", route.get("id"));
                intent.putExtra("title", route.get("name"));
                intent.putExtra("map_trigger", getIntent().getStringExtra("map_trigger"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading here rather than only in onCreate shows routes that were added while another
        // screen, such as DownloadRouteActivity, was in front.
        reloadRoutes();
    }

    public void reloadRoutes() {
        RouteTable routeTable = new RouteTable(this);
        // From schema version 2 the table has an app_id column, so only this app's routes are
        // listed. Older tables are listed whole. Both are sorted by ascending id.
        if (routeTable.getVersion() > 1)
            routes = routeTable.select(new String[]{"id", "name"}, "app_id=?", new String[]{new Settings().getAppId(this)}, null, null, "id ASC", null);
        else
            routes = routeTable.select(new String[]{"id", "name"}, "id ASC");
        // The rows are already read into memory, so the database is closed before they reach the
        // adapter.
        routeTable.closeDatabase();
        listView.setAdapter(new RouteSummaryAdapter(this, routes));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.route_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.route_list_create) {
            new CreateRoutesDialog(this).showDialog();
            return true;
        }
        if (item.getItemId() == R.id.route_list_download) {
            startActivity(new Intent(this, DownloadRouteActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setActionBarTitle() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setTitle(getString(R.string.routes));
    }
}
