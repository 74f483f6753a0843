/*
 * On OK, if the stored user map type differs from the fragment's current mapSettingType, logs an
 * analytics event and has the activity show the selected fragment.
 */
package com.beldario.appid1427.map_module;

import android.content.DialogInterface;

import com.google.analytics.tracking.android.MapBuilder;

class SettingTypeConfirmListener implements android.content.DialogInterface.OnClickListener {
    final SettingTypeClickListener clickListener;

    SettingTypeConfirmListener(SettingTypeClickListener clickListener) {
        this.clickListener = clickListener;

    }

    public void onClick(DialogInterface dialog, int i) {
        // A stored 0 means no type has ever been saved, so OK does nothing.
        if (clickListener.fragment.preferences.loadIntPreferences("map_setting_type_user") != 0) {
            // For example, a fragment showing type 1 with a saved 2 triggers the switch, while a
            // saved 1 changes nothing.
            if (clickListener.fragment.mapSettingType != clickListener.fragment.preferences.loadIntPreferences("map_setting_type_user")) {
                clickListener.fragment.mapActivity.easyTracker.send(MapBuilder.createEvent("map", "raster", "change map type",
                        null).build());
                clickListener.fragment.mapActivity.showSelectedFragment();
            }
        }
    }
}
