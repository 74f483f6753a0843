/*
 * Gives the search activity a coordinate entry screen in which latitude and longitude are each
 * typed as a whole part and a fractional part. On a button press the parts are joined and parsed,
 * and the point is inserted into the user table under a random server id. The saved map position
 * is then zeroed, and the coordinates and id are returned through the hosting SearchActivity,
 * which is finished. Analytics events mark both the screen loading and the button press. onAttach
 * has to run before onCreateView, because the latter reads the activity field.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.util.Random;

public class SearchCoordinatesFragment extends Fragment {

	final String tag = "SearchCoordinates";

	View rootView;
	SearchActivity activity;
	EasyTracker analytics;

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);
		Log.d(tag, "onAttach");
		// The host is cast to SearchActivity, so any other host throws ClassCastException here.
		activity = (SearchActivity) act;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");

		// Inflate the layout for this fragment
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}

		// If inflation fails, rootView keeps the earlier view. On a first call it stays null, so
		// no listeners are set and null is returned.
		try {
			rootView = inflater.inflate(R.layout.search_coordinates, container,
					false);
		} catch (InflateException e) {
			/* keep the previously inflated view */
		}

		analytics = EasyTracker.getInstance(activity);

		analytics.send(
				MapBuilder.createEvent("search", "coordinates search", "loads",
						null).build());

		if (rootView != null) {
			final EditText latitudeStart = (EditText) rootView
					.findViewById(R.id.search_coordinates_latitude_start1);
			final EditText latitudeEnd = (EditText) rootView
					.findViewById(R.id.search_coordinates_latitude_end1);
			final EditText longitudeStart = (EditText) rootView
					.findViewById(R.id.search_coordinates_longitude_start1);
			final EditText longitudeEnd = (EditText) rootView
					.findViewById(R.id.search_coordinates_longitude_end1);
			Button searchCoordinatesButton = (Button) rootView
					.findViewById(R.id.search_coordinates_search);

			// The search button takes the app's title color from ColorsManager.
			ColorsManager colorPrefs = new ColorsManager(activity);
			int titleColor = colorPrefs.getTitleColor();
			searchCoordinatesButton.setBackgroundColor(titleColor);

			searchCoordinatesButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Send event category
							analytics
									.send(
											MapBuilder.createEvent("search",
													"coordinates search",
													"search press", null).build());
							// The two fields are joined with a dot, so "48" and "8566" give
							// "48.8566". The value is parsed as a float, so only about seven
							// significant digits survive. An empty or non-numeric coordinate
							// is not searched: the screen stays as it is.
							double latitudef, longitudef;
							// For example, a whole part of 48 with an empty fractional part gives
							// "48.", which parses as 48.0. Two empty fields give ".", which throws
							// and ends the click.
							try {
								latitudef = Float.valueOf(
										latitudeStart.getText().toString() + "."
												+ latitudeEnd.getText().toString())
										.floatValue();
								longitudef = Float.valueOf(
										longitudeStart.getText().toString() + "."
												+ longitudeEnd.getText().toString())
										.floatValue();
							} catch (NumberFormatException e) {
								return;
							}
							// Save the entered coordinates as a user point
							DbManager userTable = new UserTable(activity);
							ContentValues cv = new ContentValues();

							Random r = new Random();
							int searchServerId = r.nextInt();

							cv.put("server_id", searchServerId);
							// The point's name is the two values joined by a comma and a space,
							// e.g. "48.5, 2.25".
							String name = latitudef + ", " + longitudef;
							cv.put("name", name);
							cv.put("country", "");
							cv.put("city", "");
							cv.put("address", "");
							cv.put("icon_url", "");
							cv.put("latitude", latitudef);
							cv.put("longitude", longitudef);
							cv.put("more_info_url", "");
							cv.put("favorite", 0);
							cv.put("user_point", 1);
							cv.put("description", "");

							userTable.insert(cv);
							userTable.closeDatabase();

							// The stored last latitude, longitude and zoom are set to 0 before the
							// activity finishes.
							MyPreferencesManager prefs = new MyPreferencesManager(activity);
							prefs.saveFloatPreferences("last_latitude", 0);
							prefs.saveFloatPreferences("last_longitude", 0);
							prefs.saveIntPreferences("last_zoom", 0);

							// This result carries no name extra, unlike the list adapters.
							// setResult comes before finish so that the result is delivered.
							Intent resultIntent = new Intent();
							resultIntent.putExtra("latitude", latitudef);
							resultIntent.putExtra("longitude", longitudef);
							resultIntent.putExtra("search_server_id", String.valueOf(searchServerId));
							activity.setResult(Activity.RESULT_OK,
									resultIntent);
							activity.finish();
						}
					});
		}

		return rootView;
	}

	/**
	 * Every pause is reported to the host; activity was set in onAttach, which runs before any
	 * pause.
	 */
	public void onPause() {
		super.onPause();
		activity.onSearchFragmentPause();
	}
}
