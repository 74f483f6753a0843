/*
 * Lists stored places held as string maps, showing each name and its distance from the user's
 * location, and returns a tapped place to the caller. A tap stores nothing. It sends back the
 * entry's own coordinates, name and server_id, zeroes the saved map position and finishes the
 * hosting SearchActivity. Row backgrounds turn lavender while pressed or focused and are white
 * otherwise.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.location.Location;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.util.HashMap;
import java.util.Locale;

public class SearchPlaceAdapter extends BaseAdapter {

	Context context;

	/**
	 * SparseArray.get takes a key, not an index, so rows expect keys 0 to size()-1. A missing key
	 * gives a null entry, and reading its coordinates then throws.
	 */
	SparseArray<HashMap<String, String>> results;
	Location currentLocation, resultLocation;
	LinearLayout itemLayout;
	TextView titleView, coordinateView;
	ShapeDrawable normalDrawable, focusedDrawable, pressedDrawable;
	StateListDrawable backgroundDrawable;
	/**
	 * This is a field and is set only when a location exists. Since currentLocation is fixed in
	 * the constructor, with no location it stays 0 and no row shows a distance.
	 */
	float distance;

	public SearchPlaceAdapter(Context context,
			SparseArray<HashMap<String, String>> results, CurrentLocationProvider mCurrentLocationProvider) {
		// The provider must be non-null; its location is read once here and used for all rows.
		this.results = results;
		this.context = context;
		// get current location of user
		currentLocation = mCurrentLocationProvider.getLocation();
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
			convertView = inflater.inflate(R.layout.search_by_address_adapter, parent, false);

		// States are matched in the order they were added, and the empty state set matches
		// anything. The white default therefore has to be added last, or it would hide the pressed
		// and focused colors.
		backgroundDrawable = new StateListDrawable();
		pressedDrawable = new ShapeDrawable(new RectShape());
		pressedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		backgroundDrawable.addState(new int[] {
			android.R.attr.state_pressed }, pressedDrawable);

		focusedDrawable = new ShapeDrawable(new RectShape());
		focusedDrawable.getPaint().setColor(context.getResources().getColor(R.color.Lavender));
		backgroundDrawable.addState(new int[] {
			android.R.attr.state_focused }, focusedDrawable);

		normalDrawable = new ShapeDrawable(new RectShape());
		normalDrawable.getPaint().setColor(Color.WHITE);
		backgroundDrawable.addState(new int[] {}, normalDrawable);

		convertView.setBackgroundDrawable(backgroundDrawable);

		final HashMap<String, String> entry = results.get(position);

		// latitude and longitude must be present and numeric, or Double.valueOf throws.
		final double latitude = Double.valueOf(entry
				.get("latitude"));
		final double longitude = Double.valueOf(entry
				.get("longitude"));

		// Distance from the user's location to current longitude and latitude.
		coordinateView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_coordinate);
		resultLocation = new Location("location");
		resultLocation.setLatitude(latitude);
		resultLocation.setLongitude(longitude);

		if(currentLocation != null) {
			distance = resultLocation.distanceTo(currentLocation);
			distance = distance / 1000;
		}

		// The display rule is the same as in the address list: 0 leaves the text unset. 3 km shows
		// as 1.86 with the miles string in the US or GB locales, and as 3.00 km elsewhere.
		if (distance != 0) {
			if (Locale.getDefault().getCountry().equals("US")
					|| Locale.getDefault().getCountry().equals("GB")) {
				// convert kilometers to miles
				float distanceMills = (float) (distance / 1.609344);
				coordinateView.setText(String.format("%.2f", distanceMills)
						+ " " + context.getString(R.string.default_mills));
			} else {
				coordinateView.setText(String.format("%.2f", distance) + " "
						+ context.getString(R.string.default_kilometers));
			}
		}


		titleView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_title);
		titleView.setText(entry.get("name"));

		itemLayout = (LinearLayout) convertView
				.findViewById(R.id.search_by_address_adapter_layout);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// server_id is passed on as the stored string, with no new id made.
				Intent resultIntent = new Intent();
				resultIntent.putExtra("latitude", latitude);
				resultIntent.putExtra("longitude", longitude);
				resultIntent.putExtra("name", entry.get("name"));
				resultIntent.putExtra("search_server_id", entry.get("server_id"));

				SearchActivity sAct = (SearchActivity)context;
				sAct.setResult(Activity.RESULT_OK, resultIntent);

				// The saved map latitude, longitude and zoom are zeroed before the activity
				// finishes.
				MyPreferencesManager prefs = new MyPreferencesManager(context);
				prefs.saveFloatPreferences("last_latitude", 0);
				prefs.saveFloatPreferences("last_longitude", 0);
				prefs.saveIntPreferences("last_zoom", 0);
				sAct.finish();
			}
		});
		return convertView;
	}

}
