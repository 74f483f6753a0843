/*
 * Moves a route stop one place later: it swaps the stop with the next id in the helper's shared
 * stopIds, saves every id's new position as my_order, and reloads the route.
 */
package com.beldario.appid1427.map_module;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1427.map_module.route.RouteMapActivity;

class MoveDownClickListener implements View.OnClickListener
{
    final int index;
    final InfoWindowHelper owner;
    final View view;
    final GoogleMap map;

    MoveDownClickListener(InfoWindowHelper infoWindowHelper, int order, View view, GoogleMap map)
    {
        owner = infoWindowHelper;
        index = order;
        this.view = view;
        this.map = map;
    }

    public void onClick(View view)
    {
        // The last stop has no next stop, so the click is ignored. For example, [a, b, c] at index
        // 0 becomes [b, a, c].
        if(index + 1 < owner.stopIds.length)
        {
            String nextId = owner.stopIds[index + 1];
            owner.stopIds[index + 1] = owner.stopIds[index];
            owner.stopIds[index] = nextId;

            owner.saveStopOrder(this.view, this.map);

            // The cast assumes this listener is used only in a RouteMapActivity's route-day
            // window.
            RouteMapActivity routeMapActivity = (RouteMapActivity)owner.activity;
            routeMapActivity.reloadRoute();
        }
    }
}
