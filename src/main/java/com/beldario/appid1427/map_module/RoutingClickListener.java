/*
 * Handles the routing button. It logs an analytics event, then either starts car routing at once
 * or, when a graph folder named after the saved offline map exists on external storage, lets the
 * user choose between foot and car.
 */
package com.beldario.appid1427.map_module;

import android.app.AlertDialog;
import android.os.Environment;
import android.view.View;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;

class RoutingClickListener implements View.OnClickListener {
    final InfoWindowHelper owner;
    /**
     * Set by onClick when the chooser is shown, so RoutingChoiceListener can dismiss it.
     */
    AlertDialog dialog;
    final MyPreferencesManager manager;

    RoutingClickListener(InfoWindowHelper helper, MyPreferencesManager preferencesManager)
    {
        owner = helper;
        manager = preferencesManager;
        // dialog NULL
    }

    public void onClick(View view)
    {
        owner.analyticsTracker.send(MapBuilder.createEvent("map", "info window", "routing press", null).build());

        String offline_map_name = manager.loadStringPreferences("offline_map_name");

        // The ".zip" extension is removed: "city.zip" becomes "city".
        offline_map_name = offline_map_name.replace(".zip", "");

        // The path is the external storage root plus a fixed folder, then "<name>-gh" twice; with
        // the name "city" it ends in city-gh/city-gh/. If that folder is missing, car routing
        // starts without asking.
        if(!(new File(Environment.getExternalStorageDirectory(), "/mobotex/" + offline_map_name + "-gh/" + offline_map_name + "-gh/")).exists()){
            owner.startRouting(manager, "car");
        }else{
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.activity);

            // The -1 means no item starts checked, so the first tap is the choice.
            builder.setSingleChoiceItems(new String[]{
                    owner.activity.getString(R.string.default_by_foot),
                    owner.activity.getString(R.string.default_by_car),
            }, -1, new RoutingChoiceListener(this));

            dialog = builder.show();
        }
    }
}
