/*
 * Handles the add button in the favorite-route info window. It looks up the shown point's
 * server_id in the route-points table; if no row has it, the point's coordinates and server_id go
 * back to the calling activity, which then closes, and otherwise an "already added" notice is
 * shown.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.RoutePointsTable;

import java.util.HashMap;

class AddToRouteClickListener implements View.OnClickListener
{
    final InfoWindowHelper owner;

    AddToRouteClickListener(InfoWindowHelper infoWindowHelper)
    {
        owner = infoWindowHelper;
    }

    public void onClick(View view)
    {
        // The map trigger is saved first, so it is stored in both branches, including the one that
        // finishes the activity.
        owner.activity.saveMapTriggerForRoute();

        RoutePointsTable tableRoutePoints = new RoutePointsTable(owner.activity);
        SparseArray<HashMap<String, String>> routesList = tableRoutePoints.select(new String[]{
                "id"
        }, "server_id=?", new String[]{
                owner.info.get("server_id")
        });

        // Only the number of matching rows is used, so the database can be closed before the
        // check.
        tableRoutePoints.closeDatabase();

        if(routesList.size() == 0)
        {
            Intent intent = new Intent();
            // Float.valueOf throws if latitude or longitude is missing or not numeric, before any
            // result is set.
            intent.putExtra("latitude", Float.valueOf(owner.info.get("latitude")));
            intent.putExtra("longitude", Float.valueOf(owner.info.get("longitude")));
            intent.putExtra("search_server_id",owner.info.get("server_id"));
            owner.activity.setResult(Activity.RESULT_OK, intent);
            owner.activity.finish();
        }else
        {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(owner.activity);
            builder.setMessage(owner.activity.getString(R.string.point_already_added_to_route));
            // The OK listener does nothing, so the press only closes the notice.
            builder.setPositiveButton(owner.activity.getString(R.string.default_ok), new AddToRouteDialogListener(this));
            builder.show();
        }
    }
}
