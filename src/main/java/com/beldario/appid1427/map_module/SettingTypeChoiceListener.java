/*
 * Saves the map type picked in the dialog as the user's preference. Position 0 stores 1 (raster)
 * and position 1 stores 2 (vector), and any other position stores nothing.
 * SettingTypeConfirmListener acts on the value when OK is pressed.
 */
package com.beldario.appid1427.map_module;

import android.content.DialogInterface;
import android.util.Log;

class SettingTypeChoiceListener implements android.content.DialogInterface.OnClickListener {

    final SettingTypeClickListener clickListener;

    SettingTypeChoiceListener(SettingTypeClickListener clickListener) {
        this.clickListener = clickListener;

    }

    public void onClick(DialogInterface dialog, int i) {
        Log.d("", "i= " + i);
        if (i == 0)
            clickListener.fragment.preferences.saveIntPreferences("map_setting_type_user", 1);
        else if (i == 1)
            clickListener.fragment.preferences.saveIntPreferences("map_setting_type_user", 2);
    }

}
