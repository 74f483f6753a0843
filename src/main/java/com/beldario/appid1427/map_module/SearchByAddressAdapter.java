/*
 * Lists search results as rows and turns a tapped row into a stored user point plus an activity
 * result. getView gives each row a pressed, focused and normal background, shows the "address"
 * property and an optional distance, and attaches a click listener. The listener inserts the
 * result into UserTable under a random server id, clears the saved map position and finishes the
 * hosting SearchActivity with the coordinates and that id.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Random;
import java.util.logging.Logger;

public class SearchByAddressAdapter extends BaseAdapter {

	Logger logger = Helper.getMyLog(SearchByAddressAdapter.class.getName());

	Context context;

	/**
	 * Must be non-null, since getCount returns its length.
	 */
	MarkerItem[] results = null;
	MyPreferencesManager preferences;

	/**
	 * Reassigned on every getView call; each row keeps its own drawable instances through its
	 * background.
	 */
	StateListDrawable stateDrawable;
	ShapeDrawable pressedDrawable;
	ShapeDrawable focusedDrawable;
	ShapeDrawable normalDrawable;

	LinearLayout layout;

	/**
	 * Shared fields overwritten for each row; the click listener works from final locals instead.
	 */
	TextView titleView;
	TextView coordinateView;

	public SearchByAddressAdapter(Context context, MarkerItem[] results) {
		this.context = context;
		this.results = results;

		preferences = new MyPreferencesManager(this.context);
	}

	public int getCount() {
		return results.length;
	}

	/**
	 * No item object or id is exposed; rows reach their data only by position into results.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null)
			convertView = inflater.inflate(R.layout.search_by_address_adapter, parent, false);

		// A new state list is built for every row: Lavender when pressed or focused, white
		// otherwise. The empty state set matches any state, so it is added last, because
		// StateListDrawable uses the first entry that matches.
		stateDrawable = new StateListDrawable();
		pressedDrawable = new ShapeDrawable(new RectShape());
		pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);

		focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		stateDrawable.addState(new int[] { android.R.attr.state_focused }, focusedDrawable);

		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		stateDrawable.addState(new int[] {}, normalDrawable);

		convertView.setBackgroundDrawable(stateDrawable);

		titleView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_title);
		coordinateView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate);

		// Captured as final locals so the click listener reads this row's properties even after
		// the fields are overwritten.
		final HashMap properties = results[position].properties;
		final Object address = properties.get("address");
		if (address != null) {
			titleView.setText(address.toString());
		}

		// A distance of 0 leaves the text blank. Otherwise the value is shown as kilometres, or
		// for US and GB locales divided by 1.609344; for example, 8 km shows as 4.97 with the
		// miles label.
		if (results[position].distance != 0) {

			if (java.util.Locale.getDefault().getCountry().equals("US") || java.util.Locale.getDefault().getCountry().equals("GB")) {
				final float miles = (float) (results[position].distance / 1.609344);
				coordinateView.setText(String.format("%.2f", miles) + " " + context.getString(R.string.default_mills));
			} else {
				coordinateView.setText(String.format("%.2f", results[position].distance) + " " + context.getString(R.string.default_kilometers));
			}
		} else {
			coordinateView.setText("");
		}

		layout = (LinearLayout) convertView.findViewById(R.id.search_by_address_adapter_layout);

		layout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {

				// add current result to own user table
				UserTable userTable = new UserTable(context);

				ContentValues cv = new ContentValues();
				Random rand = new Random();
				// Random.nextInt can return any int, negatives included; the same value goes into
				// the row and into the result.
				int searchServerId = rand.nextInt();
				cv.put("server_id", searchServerId);
				// The name comes from the "name" property, while the address and the row title
				// both use "address". Coordinates are stored as the property strings.
				cv.put("name", (String) properties.get("name"));
				cv.put("country", "");
				cv.put("city", "");
				cv.put("address", (String) address);
				cv.put("icon_url", "");

				cv.put("latitude", (String) properties.get("latitude"));
				cv.put("longitude", (String) properties.get("longitude"));

				cv.put("more_info_url", "");
				cv.put("favorite", 0);
				cv.put("user_point", 1);
				cv.put("description", "");

				userTable.insert(cv);
				userTable.closeDatabase();

				// reset the last saved map position
				preferences.saveFloatPreferences("last_latitude", 0.0f);
				preferences.saveFloatPreferences("last_longitude", 0.0f);
				preferences.saveIntPreferences("last_zoom", 0);

				// pass the server id of the search point back to the caller
				Intent i = new Intent();
				// Only the parsed coordinates and the server id are returned; no name extra is
				// added.
				i.putExtra("latitude", Double.parseDouble((String) properties.get("latitude")));
				i.putExtra("longitude", Double.parseDouble((String) properties.get("longitude")));
				i.putExtra("search_server_id", String.valueOf(searchServerId));

				// The hosting context must be a SearchActivity, which returns RESULT_OK and
				// closes.
				SearchActivity act = (SearchActivity) context;

				act.setResult(Activity.RESULT_OK, i);
				act.finish();
			}

		});

		return convertView;
	}
}
