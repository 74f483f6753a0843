/*
 * Feeds a settings list whose first row shows and changes the map rendering type, raster or
 * vector. getView reads the user's stored choice and falls back to a server setting when that
 * choice is not 1 or 2, then shows the result as the row's subtitle. Tapping the row opens a
 * single-choice dialog that writes the choice to preferences on tap. Pressing OK calls
 * notifyDataSetChanged so the row rebinds and its subtitle shows the saved value.
 */
package com.beldario.appid1427.map_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyPreferencesManager;

public class MapSettingsAdapter extends BaseAdapter {
	String[] titles; 
	Context context;
	MyPreferencesManager preferences;
	
	public MapSettingsAdapter(Context context, String[] titles) {
		this.context = context;
		this.titles = titles;
		preferences = new MyPreferencesManager(this.context);
	}

	public int getCount() {
		return titles.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
		if (convertView == null)
            convertView = inflater.inflate(R.layout.map_settings_item, null);

        TextView titleView = (TextView)convertView.findViewById(R.id.map_settings_item_title);
        TextView subtitleView = (TextView)convertView.findViewById(R.id.map_settings_item_subtitle);
        
        // Only the first row gets its title, subtitle and click listener set here; views for other
        // positions are returned as inflated or recycled.
        if (position == 0) {
        	final int typeSetting = preferences.loadIntPreferences("map_setting_type_user");
        	
        	// User value 1 means raster and 2 means vector; any other value falls through to the
        	// server setting, where 0 is raster and anything else is vector.
        	if (typeSetting==1) {
        		subtitleView.setText(context.getString(R.string.map_settings_type_raster));
        	} else if (typeSetting==2) {
        		subtitleView.setText(context.getString(R.string.map_settings_type_vector));
        	} else {
        		int typeSettingServer = preferences.loadIntPreferences("map_setting_type_server");
        		if (typeSettingServer==0) {
        			subtitleView.setText(context.getString(R.string.map_settings_type_raster));
        		} else {
        			subtitleView.setText(context.getString(R.string.map_settings_type_vector));
        		}
        	}
        	
			titleView.setText(titles[position]);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle(titles[0]);
					
					String[] vecrorizationTypes = {context.getString(R.string.map_settings_type_raster), 
							context.getString(R.string.map_settings_type_vector) };
					// The checked index is the user value read at bind time minus one, so 1 checks
					// raster, 2 checks vector, and 0 gives -1, which leaves no item checked.
					builder.setSingleChoiceItems(vecrorizationTypes, typeSetting-1, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.d("", "i= "+which);
							// Index 0 is saved as 1 and index 1 as 2, the same codes the subtitle
							// logic reads; the save happens on each tap, before OK is pressed.
							if (which == 0) preferences.saveIntPreferences("map_setting_type_user", 1);
							else if (which == 1) preferences.saveIntPreferences("map_setting_type_user", 2);
						}
					});
					builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							notifyDataSetChanged();
						}
					});
					builder.show();
				}
			});
		}
		return convertView;
	}

}
