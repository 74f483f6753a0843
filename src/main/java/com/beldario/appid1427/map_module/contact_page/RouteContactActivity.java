/*
 * Gives the contact pages the points of one route: every column in RoutePointsTable.allUserColumns
 * for rows whose map_id equals the intent's map id. No order is requested, and the pages end up in
 * the distance order made by ContactPageActivity.
 */
package com.beldario.appid1427.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1427.database.RoutePointsTable;

import java.util.HashMap;

public class RouteContactActivity extends ContactPageActivity {
    @Override
    protected SparseArray<HashMap<String, String>> loadData() {
        RoutePointsTable routePointsTable = new RoutePointsTable(this);

        SparseArray<HashMap<String, String>> data = routePointsTable.select(
                RoutePointsTable.allUserColumns,
                "map_id=?",
                new String[]{mapId}
        );
        routePointsTable.closeDatabase();
        return data;
    }
    @Override
    public void setActionBarTitle() {

    }
}
