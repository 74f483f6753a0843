/*
 * Rows show a place's name, its map name and its distance. Tapping a row records an analytics
 * event, returns the place's server_id (as search_server_id) and name with RESULT_OK, and finishes
 * the activity. updateData swaps in a new array and redraws the list.
 */
package com.beldario.appid1427.map_module.route;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.map_module.MarkerItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

/**
 * Places to add to a route, nearest first. A tap hands the place back (search_server_id) to the
 * route screen that asked for it.
 */
public class RouteMarkersAdapter extends BaseAdapter {
    final Activity activity;
    final EasyTracker tracker;
    MarkerItem[] items;

    public RouteMarkersAdapter(Activity activity, MarkerItem[] items, EasyTracker tracker) {
        this.activity = activity;
        this.items = items;
        this.tracker = tracker;
    }

    /**
     * The given array replaces the old one directly. notifyDataSetChanged makes the list rebind
     * its rows.
     */
    public void updateData(MarkerItem[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.length;
    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = activity.getLayoutInflater().inflate(R.layout.search_poi_item, parent, false);
        final HashMap<String, String> place = items[position].properties;
        ((TextView) convertView.findViewById(R.id.search_poi_title)).setText(place.get("name"));
        ((TextView) convertView.findViewById(R.id.search_poi_type)).setText(place.get("map_name"));
        ((TextView) convertView.findViewById(R.id.search_poi_cite)).setText(items[position].distance == 0 ? ""
                : String.format("%.2f", items[position].distance) + " " + activity.getString(R.string.default_kilometers));
        // The listener is set again on every bind, so a recycled row returns the place it now
        // shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                tracker.send(MapBuilder.createEvent("route activity", "add", "point chosen", null).build());
                Intent intent = new Intent();
                intent.putExtra("search_server_id", place.get("server_id"));
                intent.putExtra("name", place.get("name"));
                // The result goes to the activity that started this one for a result.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        });
        return convertView;
    }
}
