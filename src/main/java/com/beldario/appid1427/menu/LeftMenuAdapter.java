/*
 * Feeds the side menu list. Each entry of the given SparseArray becomes a left_menu_item view
 * whose title is the entry's "item_name" and whose icon is chosen from "item_type". The adapter
 * keeps the caller's array itself, so changes the caller makes show once the list redraws.
 */
package com.beldario.appid1427.menu;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1427.R;

import java.util.HashMap;

public class LeftMenuAdapter extends BaseAdapter {
	final String tag = "LeftMenuSqlAdapter";

	Context context;
	/**
	 * Reassigned on each getView call, so they hold only the last row's views.
	 */
	TextView titleView;
	ImageView iconView;

	SparseArray<HashMap<String, String>> items;



	public LeftMenuAdapter(Context context,
			SparseArray<HashMap<String, String>> menuItems) {
		this.context = context;
		this.items = menuItems;

	}

	/**
	 * type must not be null. Any type not listed, including an empty one, gets the info icon.
	 */
	private int iconForType(String type) {
		if (type.equals("main")) {
			return (R.drawable.ic_home_grey600_24dp);
		} else if (type.equals("favorites")) {
			return (R.drawable.ic_favorite_grey600_24dp);
		} else if (type.equals("invitation")) {
			return (R.drawable.ic_event_grey600_24dp);
		} else if (type.equals("route")) {
			return (R.drawable.ic_explore_grey600_24dp);
		} else if (type.equals("link_to_single_guide")) {
			return (R.drawable.ic_file_download_black_24dp);
		} else if (type.equals("apps_relations")) {
			return (R.drawable.ic_map_grey600_24dp);
		} else if (type.equals("add_company")) {
			return (R.drawable.ic_add_grey600_24dp);
		} else if (type.equals("contact_us")) {
			return (R.drawable.ic_mail_grey600_24dp);
		} else if (type.equals("settings")) {
			return (R.drawable.ic_settings_grey600_24dp);			
		}else if (type.equals("premium_access")) {
			return (R.drawable.ic_cake_grey600_24dp);
		}else if (type.equals("picture")) {
			return (R.drawable.ic_directions_subway_grey600_24dp);
		} else {
			return (R.drawable.ic_info_grey600_24dp);
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Callers get no item object or id, only the position.
	 */
	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A recycled row is reused as it is, so its title and icon are set again below.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.left_menu_item, parent,false);
		}
		// SparseArray.get looks up by key, so this relies on the entries being keyed from 0 to
		// count-1.
		HashMap<String, String> map = items.get(position);
		String type = map.get("item_type");



		titleView = (TextView) convertView.findViewById(R.id.left_menu_item_title);
		Object itemName = map.get("item_name");
		if (itemName != null) {
			titleView.setText(itemName.toString());
		}

		iconView = (ImageView) convertView.findViewById(R.id.left_menu_item_icon);
		int iconId = iconForType(type);
		if (iconId == 0) {
			iconView.setVisibility(View.GONE);
		} else {
			iconView.setImageResource(iconId);
			iconView.setVisibility(View.VISIBLE);
		}

		return convertView;

	}

}
