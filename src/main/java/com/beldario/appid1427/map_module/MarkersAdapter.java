/*
 * Supplies list rows for a SparseArray of string maps. Each row shows the entry's title, and
 * clicking a row opens that entry through IntentChooser with its button_id and title. getCount
 * follows the array size, while getItem returns null and getItemId returns 0. Each getView call
 * reuses or inflates a row, gives it a new state-dependent background, binds the title and
 * installs a click listener that also sends an analytics event.
 */
package com.beldario.appid1427.map_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.IntentChooser;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class MarkersAdapter extends BaseAdapter {
	final String tag = "MarkersAdapter";
	StateListDrawable stateDrawable;

	ShapeDrawable pressedShape;
	ShapeDrawable focusedShape;
	ShapeDrawable normalShape;

	/**
	 * Shared by every getView call, so this field and the shape fields hold only the most recently
	 * bound row's objects.
	 */
	TextView titleView;

	Context context;
	SparseArray<HashMap<String, String>> markers;

	public MarkersAdapter (Context context, SparseArray<HashMap<String, String>> markers) {
		this.context = context;
		this.markers = markers;
	}

	@Override
	public int getCount() {
		// getView reads entries with markers.get(position), which looks up by key, so the rows
		// match the count only when the keys run from 0 to size minus 1.
		return markers.size();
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
	public View getView( int position, View convertView, ViewGroup parent) {
		Log.d(tag, "getView");
		LayoutInflater mInflater = (LayoutInflater) 
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if(convertView == null)
			convertView = mInflater.inflate(R.layout.search_poi_categories_item, null);
		

		// A new StateListDrawable is built for each row: Lavender when pressed or focused, white
		// otherwise. The empty state set is added last because states are matched in order and an
		// empty set matches any state.
		stateDrawable = new StateListDrawable();
		pressedShape = new ShapeDrawable(new RectShape());
		pressedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[]{ android.R.attr.state_pressed }, pressedShape);
		focusedShape = new ShapeDrawable(new RectShape());
		focusedShape.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[]{ android.R.attr.state_focused }, focusedShape);
		normalShape = new ShapeDrawable(new RectShape());
		normalShape.getPaint().setColor(Color.WHITE);
		stateDrawable.addState(new int[]{}, normalShape);
		convertView.setBackgroundDrawable(stateDrawable);

		titleView = (TextView) convertView.findViewById(R.id.search_poi_categories_item_title);
		final HashMap<String, String> map = markers.get(position);
		final Object titleObject = map.get("title");

		// With no title, a reused row keeps the text it had before.
		if (titleObject != null) {
			titleView.setText(titleObject.toString());
		}

		// The listener captures this position's map, and rebinding a reused row replaces the
		// listener.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EasyTracker.getInstance(context)
                .send(MapBuilder.createEvent("search_category", "button_press",
                        map.get("title"), null).build());
				// A row with no title opens its map without one.
				new IntentChooser(context, "map", map.get("button_id"), map.get("title"));
			}        	
		});
		return convertView;
	}

}
