/*
 * Opens a single-choice dialog for picking raster or vector map, with each option labelled by its
 * download size in megabytes.
 */
package com.beldario.appid1427.map_module;

import android.view.View;

import com.beldario.appid1427.R;

class SettingTypeClickListener implements android.view.View.OnClickListener {
    final MapOsmDroidFragment fragment;

    SettingTypeClickListener(MapOsmDroidFragment fragment) {
        this.fragment = fragment;

    }

    public void onClick(View view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragment.context);
        builder.setTitle(fragment.getString(R.string.map_settings_type));
        String mapFileSize= fragment.preferences.loadStringPreferences("offline_map_file_size");
        // With no stored vector file size, the dialog is not shown at all.
        if(!mapFileSize.equals("")) {


            // Byte counts are divided by 1048576. For example, 5242880 bytes is shown as 5.00 Mb.
            CharSequence mapSettingsType[] = {
                    fragment.context.getString(R.string.map_settings_type_raster)+" ( "+String.format("%.2f", Float.valueOf(fragment.fileSize) / (1024 * 1024.0f)) + " Mb )",
                    fragment.context.getString(R.string.map_settings_type_vector)+" ( "+ String.format("%.2f", Float.parseFloat(mapFileSize)/ (1024 * 1024.0f))+ " Mb ) " };
            // mapSettingType is 1 or 2, so subtracting 1 preselects list position 0 or 1.
            builder.setSingleChoiceItems(mapSettingsType, fragment.mapSettingType - 1, new SettingTypeChoiceListener(this));
            builder.setPositiveButton(fragment.getString(R.string.default_ok), new SettingTypeConfirmListener(this));
            builder.show();
        }
    }
}
