package com.beldario.appid1427.map_module;

import android.view.View;
import android.widget.Toast;

import com.beldario.appid1427.R;

class MyPositionClickListener implements android.view.View.OnClickListener {
    final MapOsmDroidFragment fragment;

    MyPositionClickListener(MapOsmDroidFragment mapFragment) {
        this.fragment = mapFragment;

    }

    public void onClick(View view) {
        // If the overlay is missing or its getMyLocation() returns null, a short toast appears instead of
        // moving the map.
        if (fragment.myLocationOverlay != null && fragment.myLocationOverlay.getMyLocation() != null)
            fragment.mapView.getController().setCenter(fragment.myLocationOverlay.getMyLocation());
        else Toast.makeText(fragment.context, fragment.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
    }
}
