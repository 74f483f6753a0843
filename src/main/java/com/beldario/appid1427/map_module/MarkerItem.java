package com.beldario.appid1427.map_module;

import java.util.HashMap;

public class MarkerItem implements Comparable {
	
	final String tag = "MarkersSorted";
	
	public HashMap<String, String> properties;
	
	public float distance = 0;
	
	/**
	 * Static, so one mode applies to every item in every sort.
	 */
	public static int sortMode = 0;//0 - sorted by pins, distance, 1 - sorted by name
	
	private boolean pinned = false;
	
	public MarkerItem(HashMap<String, String> properties, float distance, boolean pinned) {
		this.properties = properties;
		this.distance = distance;
		this.pinned = pinned;
	}

	/**
	 * Items sort by ascending distance, or by case-insensitive name in mode 1 when both names are
	 * set. A pinned item sorts after an unpinned one; two pinned items sort as unpinned ones do.
	 */
	@Override
	public int compareTo(Object another) {
		MarkerItem one = (MarkerItem)another;
	
		if (pinned == one.pinned) {
			if (sortMode == 1 && one.properties.get("name") != null && properties.get("name") != null) { //sort by name
				return properties.get("name").compareToIgnoreCase(one.properties.get("name"));
			} else {//sort by distance
				return Float.compare(distance, one.distance);
			}
		} else {
			return pinned ? 1 : -1;
		}
	}
	
}
