/*
 * Lists the region ids given by loadSavedRegions, showing each by the display name selectRegion
 * saved under region_bind_activity_name_<id>.
 */
package com.beldario.appid1427.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.util.ArrayList;

public class RegionNameAdapter extends BaseAdapter {
	Context context;
	ArrayList<String> ids;
	/**
	 * Overwritten in each getView, so it only points at the row bound last.
	 */
	TextView nameView;
	MyPreferencesManager preferences;
	
	RegionNameAdapter(Context context, ArrayList<String> ids) {
		this.context = context;
		this.ids = ids;
		preferences = new MyPreferencesManager(context);
	}


	@Override
	public int getCount() {
		return ids.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View view = convertView;
		
		if (view == null) {
			// Inflates against parent without attaching, so the row's layout params apply;
			// recycled rows skip this step.
			view = layoutInflater.inflate(R.layout.standart_listview_item, parent, false);
		}
		
		nameView = (TextView) view.findViewById(R.id.standart_listview_item_text);
		// For example, id "42" reads region_bind_activity_name_42; an id whose name was never
		// saved shows whatever loadStringPreferences returns for a missing key.
		String name = preferences.loadStringPreferences("region_bind_activity_name_" + ids.get(position));
		nameView.setText(name);
		
		return view;
	}
}
