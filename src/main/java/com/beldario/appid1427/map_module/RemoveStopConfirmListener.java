/*
 * Deletes a route stop after confirmation. It removes the stop's row, drops its id from the
 * helper's stopIds, renumbers the remaining stops in the database and reloads the route.
 */
package com.beldario.appid1427.map_module;

import android.content.DialogInterface;
import android.util.Log;

import com.beldario.appid1427.map_module.route.RouteMapActivity;

class RemoveStopConfirmListener implements android.content.DialogInterface.OnClickListener
{
    final StopLongClickListener owner;

    RemoveStopConfirmListener(StopLongClickListener listener)
    {
        owner = listener;
    }

    public void onClick(DialogInterface dialog, int i)
    {
        owner.owner.deleteFromRoute(owner.owner.stopIds[owner.index]);
        // The new array is one element shorter, and every id except the deleted one is copied in
        // order; for example, [a, b, c] with index 1 gives [a, c].
        String newStopIds[] = new String[owner.owner.stopIds.length - 1];
        int newIndex = 0;

        for(i = 0; i < owner.owner.stopIds.length; i++)
        {
            String stopId = owner.owner.stopIds[i];
            Log.d("InfoWindowHelper", "i= " + i);
            Log.d("InfoWindowHelper", "value= " + stopId);
            if(!stopId.equals(owner.owner.stopIds[owner.index]))
            {
                Log.d("InfoWindowHelper", "new i= " + i);
                Log.d("InfoWindowHelper", "new value= " + stopId);
                newStopIds[newIndex] = stopId;
                newIndex++;
            }
        }

        owner.owner.stopIds = newStopIds;

        // saveStopOrder rewrites my_order as 0 to n-1 for the remaining stops, closing the gap
        // left by the deleted one.
        owner.owner.saveStopOrder(owner.view, owner.map);

        // stopIds is then rebuilt from the helper's days array.
        owner.owner.loadStopIds();
        
        RouteMapActivity routeMapActivity = (RouteMapActivity)owner.owner.activity;
        routeMapActivity.reloadRoute();
    }
}
