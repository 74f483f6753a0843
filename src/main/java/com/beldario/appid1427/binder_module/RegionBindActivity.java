/*
 * Lets the user pick a region to load. onCreate downloads the region list, through a RoboSpice
 * request before Lollipop and through MyTaskGet otherwise. showNearestRegion turns a parsed list
 * into a selectable list that preselects the region containing the current location. With no list,
 * it falls back to regions chosen earlier whose data files are both on the device. Picking a
 * region in either list goes through selectRegion, which stores it as the active APP_ID and opens
 * StartActivity.
 */
package com.beldario.appid1427.binder_module;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.map_module.CurrentLocationProvider;
import com.beldario.appid1427.network.Helper;
import com.beldario.appid1427.network.city_changer.CityChangerRequest;
import com.beldario.appid1427.network.city_changer.CityChangerService;
import com.beldario.appid1427.start.StartActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import retrofit.client.Response;

public class RegionBindActivity extends SubActivity {
	
	final String tag = "RegionBindActivity";
	
	ListView listView;
	ProgressBar loader;
	
	CurrentLocationProvider locationProvider;
	
	/**
	 * Started in onCreate before any request runs, and stopped in onDestroy.
	 */
	protected com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(CityChangerService.class);
	
	/**
	 * Ids come from the region_click_id set that selectRegion grows. An id is listed only if both
	 * hasDatabase and hasMainJson find its files, so the list is empty when none qualify or the
	 * set is missing.
	 */
	final void loadSavedRegions() {
		Set<String> savedIds = myPreferencesManager.loadStringSet("region_click_id");
		ArrayList<String> ids = new ArrayList<String>();
		if (savedIds != null) {
			for (String id: savedIds) {
				Log.d(tag, "itemId= " + id);
				Log.d(tag, "Is id have db= " + hasDatabase(id));
				Log.d(tag, "Is id have save json= " + hasMainJson(id));
				if (hasDatabase(id) && hasMainJson(id)) {
					ids.add(id);
				}
			}
		}
		showRegions(ids);
	}
	
	/**
	 * Returns the json-simple value of the response body, or null when the body string is null or
	 * does not parse.
	 */
	Object parseResponse(Response response) {
		{
			String responseString = new Helper().getMyBodyString(response);
			if (responseString == null) {
				return null;
			}
			org.json.simple.parser.JSONParser parser = new org.json.simple.parser.JSONParser();
			Object object = null;
			try {
				object = parser.parse(responseString);
			} catch (org.json.simple.parser.ParseException e) {

			}
			
			return object;
		}
	}
	
	/**
	 * name may be null, as when called from the saved-regions list; the name stored earlier is
	 * then kept.
	 */
	final void selectRegion(final String id, String name) {
		easyTracker.send(MapBuilder.createEvent("region", "item click", "ID = " + id, null).build());
		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
		if (name != null) {
			myPreferencesManager.saveStringPreferences("region_bind_activity_name_" + id, name);
		}
		myPreferencesManager.saveStringPreferences("APP_ID", id);
		// Adds the id to the remembered set so loadSavedRegions can offer it later; the set is
		// created on first use.
		Set<String> savedIds = myPreferencesManager.loadStringSet("region_click_id");
		if (savedIds == null) {
			savedIds = new HashSet<>();
		}
		savedIds.add(id);
		myPreferencesManager.saveStringSet("region_click_id", savedIds);
		// reset the last saved map position, so that the map opens on the new region
		myPreferencesManager.saveFloatPreferences("last_latitude", 0.0f);
		myPreferencesManager.saveFloatPreferences("last_longitude", 0.0f);
		myPreferencesManager.saveIntPreferences("last_zoom", 0);
		Intent startIntent = new Intent(this, StartActivity.class);
		startIntent.putExtra("is_need_easymap_activity", true);
		startActivity(startIntent);
	}
	
	private void showRegions(final ArrayList<String> list) {
		RegionNameAdapter regionNameAdapter = new RegionNameAdapter(this, list);
		listView.setAdapter(regionNameAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectRegion(list.get(position), null);
			}
		});
	}
	
	private boolean hasMainJson(String id) {
		// For example, id "42" looks for main_json_42 under mobotex/data on external storage.
		String path = Environment.getExternalStorageDirectory()+"/mobotex/data/main_json_"+id;
		File mainJson = new File(path);
		return mainJson.exists();
	}
	
	/**
	 * Looks for main<id>.sqlite in the same folder as user_db.sqlite, for example main42.sqlite
	 * for id "42"; returns false if the database path is null.
	 */
	private boolean hasDatabase(String id) {
		File currentDb = getDatabasePath("user_db.sqlite");
		String dbName = "main" + id + ".sqlite";
		if (currentDb != null) {
			String dataPath = currentDb.getParent();
			String dbPath = dataPath+"/"+dbName;
			File dbFile = new File(dbPath);
			if (dbFile.exists()) {
				return true;
			}
		} return false;
		
	}
	
	/**
	 * Expects a JSON array of objects with id, name and coordinate_1 to coordinate_4. A null
	 * result shows the saved regions instead, and the rest then does nothing because items is
	 * null.
	 */
	public void showNearestRegion(final Object result) {
		if (result == null) {
			loadSavedRegions();
		}
		final org.json.simple.JSONArray items = (org.json.simple.JSONArray) result;
		if (items != null) {
			Location currLocation = locationProvider.getCurrentLocation();
			int currentItemIndex = 0;
			if (currLocation != null) {
				// Takes the first region whose box contains the location; with no location or no
				// match, index 0 is highlighted and scrolled to.
				for (int i = 0; i < items.size(); i++) {
					org.json.simple.JSONObject region = (org.json.simple.JSONObject) items.get(i);
					if (region != null) {
						// west, south, east, north
						Object lng1 = region.get("coordinate_1");
						Object lat1 = region.get("coordinate_2");
						Object lng2 = region.get("coordinate_3");
						Object lat2 = region.get("coordinate_4");
						if (lat1 != null && lng1 != null && lat2 != null && lng2 != null) {
							double minLat = Double.valueOf(lat1.toString());
							double minLng = Double.valueOf(lng1.toString());
							double maxLat = Double.valueOf(lat2.toString());
							double maxLng = Double.valueOf(lng2.toString());
							double currLat = currLocation.getLatitude();
							double currLong = currLocation.getLongitude();
							// the region's bounding box contains the current location
							boolean isCurrentItem = minLng < currLong && maxLng > currLong && minLat < currLat && maxLat > currLat;
							if (isCurrentItem) {
								currentItemIndex = i;
								break;
							}
						}
					}
				}
			}
			
			SelectableItemAdapter selectableItemAdapter = new SelectableItemAdapter(RegionBindActivity.this, items, currentItemIndex);
			listView.setAdapter(selectableItemAdapter);
			listView.setSelection(currentItemIndex);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Regions without an id are ignored; an item with an id also needs a name key,
					// which becomes the stored display name.
					org.json.simple.JSONObject item = (org.json.simple.JSONObject) items.get(position);
					Log.d(tag, "item= " + item);
					if (item != null) {
						Object idValue = item.get("id");
						if (idValue != null) {
							String itemId = idValue.toString();
							selectRegion(itemId, item.get("name").toString());
						}
					}
				}
			});
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View root = inflater.inflate(R.layout.standart_listview, null, false);
		mDrawer.addView(root, 0);
		listView = (ListView) findViewById(R.id.standart_listview_listview);
		loader = (ProgressBar) findViewById(R.id.standart_listview_loader);
		locationProvider = new CurrentLocationProvider(this, "");
		spiceManager.start(this);
		Log.d(tag, "Start download");
		loader.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			CityChangerRequest cityChangerRequest = new CityChangerRequest();
			// The result is cached under key city_changer for 604800000 ms, which is 7 days (7 x
			// 24 x 3600 x 1000).
			spiceManager.execute(cityChangerRequest, "city_changer", 604800000L, new RegionBindRequestListener(this)); 
		} else {
			MyTaskGet task = new MyTaskGet(this, tag, loader);
			// Asks for the list in the device language through the lang parameter and hands the
			// loader to the task.
			task.execute(new String[]{"http://mt.appcatalog.example/appsRelations/api/getList/module/35561/v/1/?lang=" + Locale.getDefault().getLanguage()});
		}
	}
	
	@Override
	public void setActionBarTitle() {
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Location updates follow the screen's visibility: resumed here, paused in onPause and stopped
	 * in onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (locationProvider != null) {
			locationProvider.resume();
		}
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		if (locationProvider != null) {
			locationProvider.pause();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		spiceManager.shouldStop();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (locationProvider != null) {
			locationProvider.stop();
		}
	}
}
