/*
 * Lists map categories by name and, on a tap, opens the chosen map. Inside EasyMapActivity the
 * choice is applied in place through selectMap. selectMap closes the activity's open views, then
 * loads either a POI map or a regular map. From any other context, the tap logs an analytics event
 * and hands the map id and name to IntentChooser.
 */
package com.beldario.appid1427.map_module;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;

import java.util.HashMap;

public class SearchPoiCategoriesAdapter extends BaseAdapter {

	// isEasyMap decides which map id of EasyMapActivity a selected category sets.

	final String tag = "SearchPoiCategories";
	Context context;
	SparseArray<HashMap<String, String>> results;
	TextView titleView;
	boolean isEasyMap;

	public SearchPoiCategoriesAdapter(Context context,
			SparseArray<HashMap<String, String>> results, boolean isEasyMap) {
		this.context = context;
		this.results = results;
		this.isEasyMap = isEasyMap;
	}

	/**
	 * Called only when context is an EasyMapActivity, so the cast holds and the null check catches
	 * only a null context. The id is set on the activity before the matching load call.
	 */
	final void selectMap(String mapId) {
		Log.d(tag, "mapId = " + mapId);
		EasyMapActivity emAct = (EasyMapActivity)context;
		if (emAct != null) {
			emAct.closeAllViews();
			if (isEasyMap) {
				emAct.selectedPoiMapId = mapId;
				emAct.loadPoiMap();
			} else {
				emAct.selectedMapId = mapId;
				emAct.loadSelectedMap();
			}
		}
	}

	public int getCount() {
		return results.size();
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
			convertView = inflater.inflate(R.layout.search_poi_categories_item,
					parent, false);

		titleView = (TextView) convertView
				.findViewById(R.id.search_poi_categories_item_title);

		// SparseArray.get is keyed, so rows expect keys 0 to size()-1; a missing key gives a null
		// entry and the next line throws.
		final HashMap<String, String> entry = results.get(position);

		// A missing map_name leaves the title as the reused view last showed it, and a tap outside
		// EasyMapActivity then opens nothing.
		final Object mapName = entry.get("map_name");
		if (mapName != null) {
			titleView.setText(mapName.toString());
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				String mapId = entry.get("map_id");

				if(context instanceof EasyMapActivity){
					selectMap(mapId);
				} else {
					// The analytics label is the raw map_name, which may be null.
					EasyTracker analytics = EasyTracker.getInstance(context);
					analytics.send(MapBuilder.createEvent("search_category",
							"button_press", entry.get("map_name"), null).build());
					if (mapName != null) {
						new IntentChooser(context, "map", mapId, mapName.toString());
					}
				}
			}
		});

		return convertView;
	}

}
