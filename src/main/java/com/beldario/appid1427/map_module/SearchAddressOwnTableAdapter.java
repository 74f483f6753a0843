/*
 * Lists search results as rows showing an address and an optional distance, and turns a tapped row
 * into a stored user point plus an activity result. getView fills each row from the MarkerItem at
 * that position. The row's click listener inserts the address into UserTable under a random server
 * id, clears the saved map position and finishes the hosting SearchActivity with the coordinates,
 * the name and the id.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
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

public class SearchAddressOwnTableAdapter extends BaseAdapter {
	final String logTag = "SearchAddressOwnTableAdapter";

	Logger logger = Helper.getMyLog(SearchAddressOwnTableAdapter.class.getName());
	Context context;

	/**
	 * Must be non-null, since getCount returns its length.
	 */
	MarkerItem[] results = null;

	LinearLayout layout;

	TextView titleView;
	TextView coordinateView;

	MyPreferencesManager preferences;

	public SearchAddressOwnTableAdapter(Context context, MarkerItem[] results) {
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

		titleView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_title);
		coordinateView = (TextView) convertView.findViewById(R.id.search_by_address_adapter_coordinate);

		// The title comes from the "msa_address" property, captured as a final local so the click
		// listener uses this row's data.
		final HashMap properties = results[position].properties;
		final Object address = properties.get("msa_address");
		if (address != null) {
			titleView.setText(address.toString());
		}

		// A distance of 0 leaves the text blank. Otherwise the value is shown as kilometres, or
		// for US and GB locales divided by 1.609344; for example, 5 km shows as 3.11 with the
		// miles label.
		if (results[position].distance != 0) {

			if (java.util.Locale.getDefault().getCountry().equals("US") || java.util.Locale.getDefault().getCountry().equals("GB")) {
				float miles = (float) (results[position].distance / 1.609344);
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
				// The address string serves as both name and address, and latitude and longitude
				// are stored as the property strings.
				cv.put("name", (String) address);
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
				// The coordinates are parsed to doubles only for the result; the table keeps them
				// as text.
				i.putExtra("latitude", Double.valueOf((String) properties.get("latitude")));
				i.putExtra("longitude", Double.valueOf((String) properties.get("longitude")));

				i.putExtra("name", (String) address);
				i.putExtra("search_server_id", String.valueOf(searchServerId));

				// The hosting context must be a SearchActivity, which returns RESULT_OK with these
				// extras and closes.
				SearchActivity act = (SearchActivity) context;

				act.setResult(Activity.RESULT_OK, i);
				act.finish();
			}

		});

		return convertView;
	}
}
