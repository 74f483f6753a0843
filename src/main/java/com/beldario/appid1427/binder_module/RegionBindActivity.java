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
	
	CurrentLocationProvider mapHelper;
	
	protected com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(CityChangerService.class);
	
	final void loadSavedRegions() {
		Set<String> idFromSP = myPreferencesManager.loadStringSet("region_click_id");
		ArrayList<String> ids = new ArrayList<String>();
		if (idFromSP != null) {
			for (String string: idFromSP) {
				Log.d(tag, "itemId= " + string);
				Log.d(tag, "Is id have db= " + hasDatabase(string));
				Log.d(tag, "Is id have save json= " + hasMainJson(string));
				if (hasDatabase(string) && hasMainJson(string)) {
					ids.add(string);
				}
			}
		}
		showRegions(ids);
	}
	
	Object parseResponse(Response response) {
		{
			String responseString = new Helper().getMyBodyString(response);
			if (responseString == null) {
				return null;
			}
			org.json.simple.parser.JSONParser json = new org.json.simple.parser.JSONParser();
			Object object = null;
			try {
				object = json.parse(responseString);
			} catch (org.json.simple.parser.ParseException e) {

			}
			
			return object;
		}
	}
	
	final void selectRegion(final String id, String name) {
		easyTracker.send(MapBuilder.createEvent("region", "item click", "ID = " + id, null).build());
		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
		if (name != null) {
			myPreferencesManager.saveStringPreferences("region_bind_activity_name_" + id, name);
		}
		myPreferencesManager.saveStringPreferences("APP_ID", id);
		Set<String> idSP = myPreferencesManager.loadStringSet("region_click_id");
		if (idSP == null) {
			idSP = new HashSet<>();
		}
		idSP.add(id);
		myPreferencesManager.saveStringSet("region_click_id", idSP);
		// reset the last saved map position, so that the map opens on the new region
		myPreferencesManager.saveFloatPreferences("last_latitude", 0.0f);
		myPreferencesManager.saveFloatPreferences("last_longitude", 0.0f);
		myPreferencesManager.saveIntPreferences("last_zoom", 0);
		Intent startActivity = new Intent(this, StartActivity.class);
		startActivity.putExtra("is_need_easymap_activity", true);
		startActivity(startActivity);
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
		String path = Environment.getExternalStorageDirectory()+"/mobotex/data/main_json_"+id;
		File mainJson = new File(path);
		return mainJson.exists();
	}
	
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
	
	public void showNearestRegion(final Object result) {
		if (result == null) {
			loadSavedRegions();
		}
		final org.json.simple.JSONArray items = (org.json.simple.JSONArray) result;
		if (items != null) {
			Location currLocation = mapHelper.getCurrentLocation();
			int currentItemIndex = 0;
			if (currLocation != null) {
				for (int i = 0; i < items.size(); i++) {
					org.json.simple.JSONObject x = (org.json.simple.JSONObject) items.get(i);
					if (x != null) {
						// west, south, east, north
						Object lng1 = x.get("coordinate_1");
						Object lat1 = x.get("coordinate_2");
						Object lng2 = x.get("coordinate_3");
						Object lat2 = x.get("coordinate_4");
						if (lat1 != null && lng1 != null && lat2 != null && lng2 != null) {
							double lat11 = Double.valueOf(lat1.toString());
							double lng11 = Double.valueOf(lng1.toString());
							double lat22 = Double.valueOf(lat2.toString());
							double lng22 = Double.valueOf(lng2.toString());
							double currLat = currLocation.getLatitude();
							double currLong = currLocation.getLongitude();
							// the region's bounding box contains the current location
							boolean isCurrentItem = lng11 < currLong && lng22 > currLong && lat11 < currLat && lat22 > currLat;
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
					org.json.simple.JSONObject item = (org.json.simple.JSONObject) items.get(position);
					Log.d(tag, "item= " + item);
					if (item != null) {
						Object temp = item.get("id");
						if (temp != null) {
							String itemId = temp.toString();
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
		mapHelper = new CurrentLocationProvider(this, "");
		spiceManager.start(this);
		Log.d(tag, "Start download");
		loader.setVisibility(View.VISIBLE);
		if (Build.VERSION.SDK_INT < 21) {
			CityChangerRequest cityChangerRequest = new CityChangerRequest();
			spiceManager.execute(cityChangerRequest, "city_changer", 604800000L, new RegionBindRequestListener(this)); 
		} else {
			MyTaskGet task = new MyTaskGet(this, tag, loader);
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
	
	@Override
	public void onResume() {
		super.onResume();
		if (mapHelper != null) {
			mapHelper.resume();
		}
	}
	
	@Override 
	public void onPause() {
		super.onPause();
		if (mapHelper != null) {
			mapHelper.pause();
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
		if (mapHelper != null) {
			mapHelper.stop();
		}
	}
}
