/*
 * Handles a tap on the info window body. In the favorite-route map it returns the point's
 * coordinates and server_id to the caller and closes; on other screens it logs an analytics event
 * and opens the point's contact page.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.beldario.appid1427.map_module.route.FavoriteRouteMapActivity;
import com.google.analytics.tracking.android.MapBuilder;

class OpenDetailsClickListener implements View.OnClickListener
{
    final InfoWindowHelper owner;

    OpenDetailsClickListener(InfoWindowHelper helper)
    {
        owner = helper;
    }

    public void onClick(View view)
    {
        if(owner.activity instanceof FavoriteRouteMapActivity)
        {
            Intent intent = new Intent();
            // Both coordinates must parse as floats, or Float.valueOf throws before the result is
            // set.
            intent.putExtra("latitude", Float.valueOf(owner.info.get("latitude")));
            intent.putExtra("longitude", Float.valueOf(owner.info.get("longitude")));
            intent.putExtra("search_server_id", owner.info.get("server_id"));
            owner.activity.setResult(Activity.RESULT_OK, intent);
            owner.activity.finish();
        } else
        {
            owner.analyticsTracker.send(MapBuilder.createEvent("map", "info window", "open details press", null).build());
            owner.activity.openContactPage(owner.info);
        }
    }
}
