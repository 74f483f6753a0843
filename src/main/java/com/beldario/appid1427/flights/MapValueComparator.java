/*
 * Orders result maps in ascending order of the numeric value of one key, so rows whose values are
 * stored as text sort by number and not alphabetically.
 */
package com.beldario.appid1427.flights;

import android.util.Log;

import java.util.Comparator;
import java.util.Map;

class MapValueComparator implements Comparator {
    final FlightsResultActivity activity;
    private final String sortKey;
    public MapValueComparator(FlightsResultActivity activity, String sortKey) {
        this.activity = activity;
        this.sortKey = sortKey;
    }
    public int compareByKey(Map<String, String> map1, Map<String, String> map2) {
        // Missing or empty values count as 0. A comma decimal separator is accepted, so "12,5"
        // reads as 12.5. Text that still fails to parse counts as 1000000, which places it after
        // ordinary values.
        double firstValue = 0;
        String firstStr = map1.get(sortKey);
        if(firstStr != null && !firstStr.equals("")) {
            try {
                firstStr = firstStr.replace(",", ".");
                firstValue = Double.parseDouble(firstStr);
            } catch (NumberFormatException ex) {
                Log.d("FlightsResultActivity", "NumberFormatException MapComparator1= " + firstStr);
                firstValue = 1000000;
            }
        }
        double secondValue = 0;
        String secondStr = map2.get(sortKey);
        if(secondStr != null && !secondStr.equals("")) {
            try {
                secondStr = secondStr.replace(",", ".");
                secondValue = Double.parseDouble(secondStr);
            } catch (NumberFormatException ex) {
                Log.d("FlightsResultActivity", "NumberFormatException MapComparator2= " + secondStr);
                secondValue = 1000000;
            }
        }
        // Returns -1, 0 or 1 rather than a difference of doubles, so a result cannot be truncated
        // to the wrong sign.
        if(firstValue > secondValue) {
            return 1;
        } else {
            if(firstValue < secondValue) {
                return -1;
            } else {
                return 0;
            }
        }
    }
    @Override
    public int compare(Object o1, Object o2) {
        // Elements must be Map<String, String>; anything else fails the cast with
        // ClassCastException.
        return compareByKey((Map<String, String>)o1,(Map<String, String>)o2);
    }
}
