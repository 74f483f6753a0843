/*
 * Handles the show-all button. It sends an analytics event, then fits the map to all items, or
 * centres it from preferences when there are none.
 */
package com.beldario.appid1427.map_module;

import android.view.View;

import com.google.analytics.tracking.android.MapBuilder;

class ShowAllClickListener implements View.OnClickListener {
    final MapOsmDroidFragment fragment;

    ShowAllClickListener(MapOsmDroidFragment fragment) {
        this.fragment = fragment;

    }

    public void onClick(View view) {
        fragment.mapActivity.easyTracker.send(MapBuilder.createEvent("map", "raster", "show all points", null).build());
        fragment.zoomToMarkers();
    }
}
