package com.beldario.appid1427.map_module;

import android.content.Context;
import android.location.Location;
import android.util.SparseArray;

import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Sorting of map rows by distance from a location, and look-ups of the category (map) a place
 * belongs to.
 */
public class MapHelper {
	public MapHelper() {
	}

	public MapHelper(MyPreferencesManager preferences) {
	}

	/**
	 * Rows keep their properties; distance is in km and stays 0 without a location or with
	 * coordinates that do not parse.
	 */
	public MarkerItem[] sortByDistance(Location location, SparseArray<HashMap<String, String>> rows) {
		if (rows == null)
			return new MarkerItem[0];
		MarkerItem[] items = new MarkerItem[rows.size()];
		for (int i = 0; i < rows.size(); i++) {
			HashMap<String, String> row = rows.valueAt(i);
			float distance = 0;
			if (location != null) {
				float[] result = new float[1];
				Location.distanceBetween(location.getLatitude(), location.getLongitude(), parseLatitude(row), parseLongitude(row), result);
				distance = result[0] / 1000;
			}
			items[i] = new MarkerItem(row, distance, false);
		}
		Arrays.sort(items);
		return items;
	}

	public String getCategoryName(Context context, String serverId) {
		return getMapNameByServerId(context, serverId);
	}

	/**
	 * The place's map_id in MarkersTable gives the map_name in MapList; "" when either is missing.
	 */
	public String getMapNameByServerId(Context context, String serverId) {
		String name = "";
		if (serverId == null)
			return name;
		String dbFile = new Settings().getDbFileName(context);
		MarkersTable markers = new MarkersTable(context, dbFile);
		SparseArray<HashMap<String, String>> rows = markers.select(new String[]{"map_id"}, "server_id=?", new String[]{serverId});
		markers.closeDatabase();
		if (rows != null && rows.size() > 0) {
			MapList mapList = new MapList(context, dbFile);
			SparseArray<HashMap<String, String>> maps = mapList.select(new String[]{"map_name"}, "map_id=?", new String[]{rows.get(0).get("map_id")});
			mapList.closeDatabase();
			if (maps != null && maps.size() > 0 && maps.get(0).get("map_name") != null)
				name = maps.get(0).get("map_name");
		}
		return name;
	}

	public double parseLatitude(HashMap<String, String> row) {
		return parse(row.get("latitude"));
	}

	public double parseLongitude(HashMap<String, String> row) {
		return parse(row.get("longitude"));
	}

	private double parse(String value) {
		try {
			return Double.parseDouble(value);
		} catch (Exception e) {
			return 0;
		}
	}
}
