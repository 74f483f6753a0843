/*
 * Renders a mixed list of search results in which an entry with a map_name is a category header
 * and any other entry is a point of interest. Point rows look up the label of their map by map_id,
 * in MapList when that table exists and otherwise among MainMenu titles by button_id. They then
 * show the name, distance and a favorite mark. Tapping a point logs an analytics event, returns
 * its coordinates, name and server_id to the hosting SearchActivity and finishes it. Tapping a
 * header opens that map through IntentChooser.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;

import java.util.HashMap;
import java.util.Locale;

public class SearchPoiAdapter extends BaseAdapter {

	final String tag = "SearchPoiAdapter";

	Context context;

	SparseArray<HashMap<String, String>> results;
	TextView titleView, citeView, typeView;
	ImageView favoriteIcon;
	DbManager mapDb, mainMenuDb;
	/**
	 * This is set once from Settings in the constructor, and both table lookups in getView open
	 * this file.
	 */
	String dbFileName = "";
	ShapeDrawable normalDrawable, focusedDrawable, pressedDrawable;
	StateListDrawable backgroundDrawable;

	EasyTracker analytics;

	public SearchPoiAdapter(Context context,
			SparseArray<HashMap<String, String>> results) {
		this.context = context;
		this.results = results;
		analytics = EasyTracker.getInstance(this.context);
		Settings settings = new Settings();
		dbFileName = settings.getDbFileName(this.context);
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
			convertView = inflater.inflate(R.layout.search_poi_item, null);


		// Rebuilt for every row; the two lavender states come before the empty state set, which
		// would otherwise match first.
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

		titleView = (TextView) convertView.findViewById(R.id.search_poi_title);
		citeView = (TextView) convertView.findViewById(R.id.search_poi_cite);
		typeView = (TextView) convertView.findViewById(R.id.search_poi_type);
		favoriteIcon = (ImageView) convertView.findViewById(R.id.search_poi_favorite);

		// SparseArray.get looks up by key. When no entry has this key, the row is returned showing
		// whatever the reused view already held.
		final HashMap<String, String> entry = results.get(position);

		if (entry != null) {
			final String categoryName = entry.get("map_name");
			// A null map_name marks a point entry; a non-null one is a category header, handled in
			// the else branch.
			if(categoryName == null)
			{
				// get map name
				mapDb = new MapList(context, dbFileName);
				ColorsManager colorsManager = new ColorsManager(context);
				// If MapList exists, the label is its map_name; otherwise the MainMenu row whose
				// button_id equals map_id supplies its title. In both cases only the row under key
				// 0 is read, and no match hides the label.
				if (mapDb.isTableExists()) {
					Log.d(tag, "mapId= " + entry.get("map_id"));
					String[] columns = new String[] { "map_name" };
					SparseArray<HashMap<String, String>> mapRows = mapDb.select(
							columns, "map_id=?", new String[] { entry.get( "map_id") }, null, null, null,
									null);

					mapDb.closeDatabase();
					if (mapRows != null && mapRows.size() > 0)
					{
						typeView.setText(mapRows.get(0).get("map_name"));
						typeView.setTextColor(colorsManager.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					}
					else {
						typeView.setVisibility(View.GONE);
					}
				} else {
					mainMenuDb = new MainMenu(context, dbFileName);

					String[] columns = new String[] { "title" };
					SparseArray<HashMap<String, String>> mapRows = mainMenuDb.select(
							columns, "button_id=?", new String[] { entry.get( "map_id") }, null, null, null,
									null);
					mainMenuDb.closeDatabase();
					if (mapRows != null && mapRows.size() > 0)
					{
						typeView.setText(mapRows.get(0).get("title"));
						typeView.setTextColor(colorsManager.getTitleColor());
						typeView.setVisibility(View.VISIBLE);
					}
					else {
						typeView.setVisibility(View.GONE);
					}
				}

				// Points get a bold title of size 16, while headers use 20 and the default face. A
				// reused view is therefore reset whichever kind it showed before.
				final Object nameValue = entry.get("name");
				if (nameValue != null) {
					titleView.setText(nameValue.toString());
					titleView.setTextSize(16);
					titleView.setTypeface(Typeface.DEFAULT_BOLD);
				} else {
					titleView.setText("");
				}

				// The stored distance is taken as kilometres: 5 shows as 3.11 with the miles
				// string in the US or GB locales, and as 5.00 elsewhere. A missing or empty value
				// blanks the text, and a non-numeric one makes parseFloat throw.
				Object distanceValue = entry.get("distance");
				if (distanceValue != null && !distanceValue.toString().equals("")) {
					float distance = Float.parseFloat(distanceValue.toString());
					citeView.setVisibility(View.VISIBLE);
					if (Locale.getDefault().getCountry().equals("US")
							|| Locale.getDefault().getCountry().equals("GB")) {
						// convert kilometers to miles
						float distanceMills = (float) (distance / 1.609344);
						citeView.setText(String.format("%.2f", distanceMills) + " "
								+ context.getString(R.string.default_mills));
					} else {
						citeView.setText(String.format("%.2f", distance) + " "
								+ context.getString(R.string.default_kilometers));
					}
				} else {
					citeView.setText("");
				}

				String favoriteItem = entry.get("favorite");
				// Only the value 1 shows the mark; a non-numeric string makes Integer.valueOf
				// throw NumberFormatException.
				if (favoriteItem != null && !favoriteItem.equals("") && Integer.valueOf(favoriteItem) == 1) {
					favoriteIcon.setVisibility(View.VISIBLE);
				} else {
					favoriteIcon.setVisibility(View.GONE);
				}

				// The coordinates are read while the row is drawn, so the click handler captures
				// fixed values. A missing coordinate throws here.
				final double latitude = Double.valueOf(entry.get("latitude"));

				final double longitude = Double
						.valueOf(entry.get("longitude"));

				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Send event category
						analytics.send(MapBuilder.createEvent("search",
								"poi search by name", "finish search object", null).build());
						// setResult comes before finish so that the result reaches the starting
						// activity. The cast requires a SearchActivity context.
						Intent resultIntent = new Intent();
						resultIntent.putExtra("latitude", latitude);
						resultIntent.putExtra("longitude", longitude);
						resultIntent.putExtra("name", entry.get("name"));
						resultIntent.putExtra("search_server_id", entry.get("server_id"));

						SearchActivity sAct = (SearchActivity)context;
						sAct.setResult(Activity.RESULT_OK, resultIntent);

						MyPreferencesManager prefs = new MyPreferencesManager(context);
						prefs.saveFloatPreferences("last_latitude", 0);
						prefs.saveFloatPreferences("last_longitude", 0);
						prefs.saveIntPreferences("last_zoom", 0);
						sAct.finish();
					}
				});
			} else {
				// The map name
				titleView.setText(categoryName);
				// Header rows hide the distance, the map label and the favorite mark, which a
				// reused point view may have shown.
				titleView.setTextSize(20);
				titleView.setTypeface(Typeface.DEFAULT);
				citeView.setVisibility(View.GONE);
				typeView.setVisibility(View.GONE);
				favoriteIcon.setVisibility(View.GONE);

				convertView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						// Send event category
						analytics.send(MapBuilder.createEvent("search",
								"poi search by name", "finish search category", null).build());
						// The IntentChooser is built only for its effect; no reference to it is
						// kept.
						new IntentChooser(context, "map", entry.get("map_id"), categoryName);
					}
				});
			}
		}
		return convertView;
	}

}
