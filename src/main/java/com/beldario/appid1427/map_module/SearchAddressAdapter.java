/*
 * Shows the places found by an address search as list rows, each with the place name and its
 * distance from the user. A tapped row becomes a stored user point and the result of the search.
 * The constructor reads the user's location once, so every row measures its distance from that one
 * fix. On a tap, the place is inserted into the user table and the saved map position is zeroed.
 * Latitude, longitude, name and the new server id then go back through the hosting SearchActivity,
 * which is finished.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.map_module.GeoPlace;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class SearchAddressAdapter extends BaseAdapter {

	Context context;

	/**
	 * getView reads this list by position and getCount is its size; getItem always returns null
	 * and getItemId always 0.
	 */
	ArrayList<GeoPlace> results;
	/**
	 * searchName becomes the name column of the stored point when a row is tapped.
	 */
	String searchName, searchCategory;
	Location currentLocation, resultLocation;
	LinearLayout itemLayout;
	TextView titleView, coordinateView;

	public SearchAddressAdapter(Context context,
			ArrayList<GeoPlace> results, String name, String category, CurrentLocationProvider mCurrentLocationProvider) {
		// The provider argument is replaced by a new CurrentLocationProvider; if it has no
		// location, currentLocation stays null and no row shows a distance.
		this.results = results;
		this.context = context;
		searchName = name;
		searchCategory = category;
		// initialize our class for getting the current location of user
		mCurrentLocationProvider = new CurrentLocationProvider(context, null);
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

		final GeoPlace place = results.get(position);

		// Distance from the user's location to current longitude and latitude.
		resultLocation = new Location("location");
		resultLocation.setLatitude(place.getLatitude());
		resultLocation.setLongitude(place.getLongitude());
		float distance = 0;
		if(currentLocation != null) {
			// distanceTo gives metres, so dividing by 1000 gives kilometres: 2500 m becomes 2.5.
			distance = resultLocation.distanceTo(currentLocation) / 1000;
		}

		titleView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_title);
		titleView.setText(place.getName());

		coordinateView = (TextView) convertView
				.findViewById(R.id.search_by_address_adapter_coordinate);
		// A distance of exactly 0, which is also what a missing location leaves, sets no text. In
		// the US and GB locales 2.5 km shows as 1.55 with the miles string; elsewhere it shows as
		// 2.50 with the kilometres string.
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

		itemLayout = (LinearLayout) convertView
				.findViewById(R.id.search_by_address_adapter_layout);
		itemLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Save the selected place as a user point
				DbManager userTable = new UserTable(context);
				ContentValues cv = new ContentValues();
				Random r = new Random();
				// The same random value goes into the stored row and, as a string, into the
				// result, so both carry one id.
				int searchServerId = r.nextInt();
				cv.put("server_id", searchServerId);
				cv.put("name", searchName);
				cv.put("country", "");
				cv.put("city", "");
				cv.put("address", place.getName());
				cv.put("icon_url", "");
				cv.put("latitude", place.getLatitude());
				cv.put("longitude", place.getLongitude());
				cv.put("more_info_url", "");
				cv.put("favorite", 0);
				cv.put("user_point", 1);
				cv.put("description", "");

				// The table is closed right after the single insert, and a new UserTable is made
				// on every tap.
				userTable.insert(cv);
				userTable.closeDatabase();

				MyPreferencesManager prefs = new MyPreferencesManager(context);
				prefs.saveFloatPreferences("last_latitude", 0);
				prefs.saveFloatPreferences("last_longitude", 0);
				prefs.saveIntPreferences("last_zoom", 0);

				Intent resultIntent = new Intent();
				resultIntent.putExtra("latitude", place.getLatitude());
				resultIntent.putExtra("longitude", place.getLongitude());
				resultIntent.putExtra("name", place.getName());
				resultIntent.putExtra("search_server_id", String.valueOf(searchServerId));
				// setResult has to come before finish for the result to reach the activity that
				// started the search. The cast requires the adapter to be built with a
				// SearchActivity as its context.
				SearchActivity sAct = (SearchActivity)context;
				sAct.setResult(Activity.RESULT_OK, resultIntent);
				sAct.finish();
			}
		});
		return convertView;
	}

}
