/*
 * Backs a single-choice list built from a JSON array. Each row shows the item's "name" and an icon
 * that is visible only on the row at selectedPosition. Only the constructor sets selectedPosition
 * in the shown code.
 */
package com.beldario.appid1427.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1427.R;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SelectableItemAdapter extends BaseAdapter {

	Context context;
	JSONArray items;

	/**
	 * Overwritten on every getView call, so these refer to the views of the last row bound, not to
	 * any particular row.
	 */
	TextView titleView;
	ImageView iconView;
	
	int selectedPosition;
	
	public SelectableItemAdapter(Context context, JSONArray items, int selectedPosition) {
		this.context = context;
		this.items = items;
		this.selectedPosition = selectedPosition;
	}

	@Override
	public int getCount() {
		
		return items.size();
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
		
		View v = convertView;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		 if (v == null) {
	            v = inflater.inflate(R.layout.standart_listview_item,
	                    parent, false);
	        }
		 
		 titleView = (TextView) v.findViewById(R.id.standart_listview_item_text);
		 iconView = (ImageView) v.findViewById(R.id.standart_listview_item_icon);
		 
		 // Both branches set visibility because a recycled row may still carry the state of
		 // another position. INVISIBLE rather than GONE keeps the icon's space, so the titles stay
		 // aligned.
		 if(position == selectedPosition)
			 iconView.setVisibility(View.VISIBLE);
		 else
			 iconView.setVisibility(View.INVISIBLE);
		 
		 JSONObject curItem = (JSONObject) items.get(position);
		 if(curItem != null)
		 {
			 Object name = curItem.get("name");
			 if(name != null)
			 {
				 titleView.setText(String.valueOf(name));
			 }
		 }
		 
		return v;
	}
}
