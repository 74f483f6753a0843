/*
 * Adds a text query to a map screen. A dialog collects the query, and tapping the query bar clears
 * it. Each change refreshes the visible map and then re-runs location handling. applyQuery stores
 * the query only when the screen is an AttractionsRouteMapActivity; on other subclasses the
 * refresh still runs, but no query is kept here.
 */
package com.beldario.appid1427.map_module;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.map_module.route.AttractionsRouteMapActivity;

/**
 * Map screen whose list is sorted by mapSorter and can be narrowed by a text query; the query bar
 * (textQueryLayout) shows the query and clears it when tapped.
 */
public abstract class BaseMapListActivity extends BaseMapActivity {
    public MapHelper mapSorter = new MapHelper();
    public TextView textQuery;
    public View textQueryLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lookups come after super.onCreate; if the layout lacks either id, findViewById
        // returns null and the setOnClickListener below throws.
        textQuery = (TextView) findViewById(R.id.base_map_query_text);
        textQueryLayout = findViewById(R.id.base_map_query_layout);
        textQueryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passing null clears the query rather than setting an empty one.
                applyQuery(null);
            }
        });
    }

    public void showTextQueryDialog() {
        final EditText edit = new EditText(this);
        // The EditText is final so the OK listener reads its text only when tapped; an empty entry
        // gives "" rather than null. Cancel has no listener, so dismissing leaves the current
        // query untouched.
        new AlertDialog.Builder(this).setTitle(getString(R.string.default_search)).setView(edit)
                .setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        applyQuery(edit.getText().toString());
                    }
                }).setNegativeButton(getString(R.string.default_cancel), null).show();
    }

    /**
     * The query is stored before the map refresh so that the refresh sees it. Location handling
     * then runs with the current position and with no badge or favourite helper.
     */
    final void applyQuery(String query) {
        if (this instanceof AttractionsRouteMapActivity)
            ((AttractionsRouteMapActivity) this).searchQuery = query;
        refreshVisibleMap();
        handleLocation(locationProvider.getLocation(), null, null);
    }
}
