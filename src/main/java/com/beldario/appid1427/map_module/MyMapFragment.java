/*
 * Draws the host activity's map items as markers on a Google MapView inside a retained fragment,
 * and turns a long press into a new stored user point. The lifecycle drives the flow: onAttach
 * keeps the BaseMapActivity host and the icon provider, onCreateView inflates the layout,
 * onActivityCreated wires the MapView and its listeners, onResume reloads the markers and restores
 * the camera, and onPause saves the camera and clears the map. markerData links each Marker back
 * to its item, so a click can fill the bottom panel through activity.initMap and can later restore
 * the marker's normal icon. The camera state passes from onPause to onResume through the
 * preference keys last_latitude, last_longitude and last_zoom.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.OnMapClickListener;
import com.google.android.gms.maps.GoogleMap.OnMapLongClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerDragListener;
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.map_module.marker.MarkerIconProvider;
import com.beldario.appid1427.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1427.map_module.route.RouteMapActivity;

import java.util.HashMap;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.osmdroid.util.GeoPoint;

/**
 * Fragment class for live google map
 * 
 */
public class MyMapFragment extends Fragment implements
		OnMarkerDragListener {

	/**
	 * The host is set in onAttach by a cast, so any activity that is not a BaseMapActivity fails
	 * there. It supplies mapItems, needMapCenter, serverId and the panel and button methods used
	 * below.
	 */
	BaseMapActivity activity;
	/**
	 * onCreateView replaces this on each call, and it first detaches the previous view from its
	 * parent.
	 */
	View fragmentView;
	RelativeLayout mainLayout;
	MapView mapView;
	/**
	 * onDestroyView removes this through a fragment transaction when it is non-null, then sets it
	 * to null.
	 */
	SupportMapFragment supportMapFragment;

	/**
	 * google tracker object
	 */
	EasyTracker tracker;

	/**
	 * Object for interaction with map
	 */
	GoogleMap map;

	/**
	 * object for storing current location
	 */
	Location currentLocation;

	final String logTag = "MyMapFragment";

	/**
	 * Created in onAttach, so createMarkerIcon works only after the fragment is attached.
	 */
	MarkerIconProvider iconMaker;
	/**
	 * Holds the marker that currently shows the selected icon. restoreSelectedIcon looks up its
	 * item in markerData to redraw its normal icon.
	 */
	Marker selectedMarker;
	/**
	 * The keys are the Marker objects returned by addMarker, and each value is the item's
	 * HashMap<String, String>, cast back on lookup. reloadMap clears this together with
	 * map.clear() so that no key outlives its marker.
	 */
	HashMap<Marker, Object> markerData = new HashMap<Marker, Object>();
    
    /**
     * object for workin with preferences
     */
    MyPreferencesManager preferences;

	Logger log;

	public MyMapFragment() {
		// The logger is built in the constructor, so it exists before any lifecycle callback logs.
		log = Helper.getMyLog(MyMapFragment.class.getName());
	}

	private BitmapDescriptor createMarkerIcon(HashMap<String, String> map_item) {
		return BitmapDescriptorFactory.fromBitmap(iconMaker.getMarkerBitmap(map_item));
	}

	// insert new user point
	private void addUserPoint(LatLng latlng) {

		// The table is used through the DbManager type and is closed straight after the single
		// insert.
		DbManager userTable = new UserTable(activity);

		ContentValues values = new ContentValues();
		// The random int becomes the row's server_id and is also passed to setDataId, so the
		// activity can load the new point by that id.
		int id = new Random().nextInt();
		values.put("server_id", id);
		// The name is the coordinate pair at four decimals: 48.858370, 2.294481 gives "48.8584,
		// 2.2945". String.format uses the default locale, so the decimal separator can differ.
		values.put("name",
				String.format("%.4f", latlng.latitude) + ", "
						+ String.format("%.4f", latlng.longitude));
		values.put("country", "");
		values.put("city", "");
		values.put("address", "");
		values.put("icon_url", "");
		values.put("latitude", latlng.latitude);
		values.put("longitude", latlng.longitude);
		values.put("more_info_url", "");
		values.put("favorite", 0);
		values.put("user_point", 1);
		values.put("description", "");
		userTable.insert(values);
		userTable.closeDatabase();

		setDataId(id);

	}

	private void setDataId(int id) {
		// serverId is set before getMapItems, so the item list is loaded for the new id. reloadMap
		// then redraws the markers from that list.
		activity.serverId = String.valueOf(id);
		activity.getMapItems();
		reloadMap();
		return;
	}

	// show point details in the bottom panel
	private void selectMarker(HashMap<String, String> map_item, Marker marker) {
		log.info("Select marker = "+mainLayout);
		// mainLayout is assigned in onActivityCreated. Before that, a selection neither shows the
		// panel nor changes the icon.
		if (mainLayout != null) {
			activity.initMap(map_item, mainLayout, null, map);
			selectedMarker = marker;
			marker.setIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.ic_point_selected_osm_droid));
		}
	}

	private void refreshData() {
		// activity is null until onAttach, and in that case neither the data reload nor the button
		// reset runs.
		if (activity != null) {
			activity.reloadMapData();
			resetActivityView();
		}
	}

	// restore buttons to default state
	private void resetActivityView() {
		// Hides the activity's buttons and passes state 0 to the sort, location and, on
		// EasyMapActivity, easy-map buttons.
		activity.hideButtons();
		activity.setupSortButton(0);
		activity.setupLocationButton(0);
		if(activity instanceof EasyMapActivity){
			((EasyMapActivity) activity).setupEasyMapButton(0);
		}
	}

	// setup map options
	private void setupMap() {
		
		if (map != null) {

			// Initializes the Maps SDK so the factory classes used later can build icons and
			// camera updates.
			MapsInitializer.initialize(activity);

			// disable zoom control
			map.getUiSettings().setZoomControlsEnabled(false);

			// Enables or disables the indoor floor picker overlay
			map.getUiSettings().setIndoorLevelPickerEnabled(false);
			// disable google map control buttons
			map.getUiSettings().setMapToolbarEnabled(false);
			// disable “My location” button
			map.getUiSettings().setMyLocationButtonEnabled(false);

			// Returning false keeps the map's default behaviour after the toast. The toast appears
			// only when no location fix is known yet.
			map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
				@Override
				public boolean onMyLocationButtonClick() {
					if (map.getMyLocation() == null) {
						Toast.makeText(
								activity,
								getString(R.string.map_my_position_not_found),
								Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			});

			// add point on long click
			map.setOnMapLongClickListener(new OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng latlng) {
					// addUserPoint inserts the row and then reloads the map, so the new point
					// appears at once as a marker.
					addUserPoint(latlng);
				}
			});

			// save current position
			map.setOnMyLocationChangeListener(new OnMyLocationChangeListener() {
				@Override
				public void onMyLocationChange(Location location) {
					// This keeps the fix for moveToCurrentLocation. It stays null until the first
					// fix after onResume enables the my-location layer.
					currentLocation = location;
				}
			});
		}
	}
 
	private void applyMapType() {
		// The value defaults to 0 (normal) when preferences are not yet loaded. Values outside 0
		// to 3 leave the current map type unchanged.
		int map_type = 0;
		if (preferences != null) {
            map_type = preferences.loadIntPreferences("map_type_online");
		}
		if (map_type == 0) {
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		} else if (map_type == 1) {
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
		} else if (map_type == 2) {
			map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
		} else if (map_type == 3) {
			map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
		}
	}

	// set a marker default image instead of the selected one
	@SuppressWarnings("unchecked")
	final void restoreSelectedIcon() {
		// Every deselect path (a map click or a click on another marker) first reloads the data
		// and resets the buttons, and only then restores the icon.
		refreshData();
		if (selectedMarker != null) {
			HashMap<String, String> map_item = (HashMap<String, String>) markerData
					.get(selectedMarker);
			if (map_item != null) {
				try {
					// If building the icon throws IllegalArgumentException, the error is logged
					// and the marker keeps its selected icon.
					selectedMarker.setIcon(createMarkerIcon(map_item));
				} catch (IllegalArgumentException e) {
					Log.e(logTag, e + "");
				}
			}
		}
	}
	
	private void moveToSavedCenter() {
		// The zoom is the border zoom plus 2; for example, computeBorderZoom returning 5 gives
		// zoom 7.
		int radius = 2;
		int zoom = activity.computeBorderZoom() + radius;

		String tmp = preferences.loadStringPreferences("latitude_center");
		Log.d(logTag, "centerLatitudeString= " + tmp);

		double latitude = 0;
		// A missing or empty preference leaves the coordinate at 0. With neither key saved, the
		// camera goes to 0,0. This needs preferences, which onActivityCreated creates.
		if (!tmp.equals("")) {
			latitude = Double.valueOf(tmp);
		}

		tmp = preferences.loadStringPreferences("longitude_center");
		Log.d(logTag, "centerLongitudeString= " + tmp);

		double longitude = 0;
		if (!tmp.equals("")) {
			longitude = Double.valueOf(tmp);
		}

		if (map != null) {
			Log.d(logTag, "set camera position");
			moveCamera(new LatLng(latitude, longitude), zoom);
		}
	}
	
	public void showRouteDistance() {
		if (activity instanceof RouteMapActivity) {
			// This runs only for a RouteMapActivity host. The view is shown even when the distance
			// is null, and then it keeps its layout text.
			TextView distText = (TextView) fragmentView
					.findViewById(R.id.map_fragment_route_distance);
			distText.setVisibility(View.VISIBLE);
			String dist = ((RouteMapActivity) activity).getTotalDistance();
			if (dist != null) {
				// A distance of "12.5" is shown as "12.5 km.".
				distText.setText(dist + " km.");
			}
		}
	}

	public void moveCamera(LatLng latlng, int zoom) {
		if (map != null) {
			// The camera jumps without animation. When getMap returned null, this does nothing.
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(latlng,
					zoom));
		}
	}
	
	// move map to current user location
	public void moveToCurrentLocation() {
		
		// Without a fix the camera does not move. With a fix it always uses zoom 12.
		if(currentLocation != null) {
			double latitude = currentLocation.getLatitude();
			double longitude = currentLocation.getLongitude();
			moveCamera(new LatLng(latitude, longitude), 12);
		} 
	}
	
	// adds markers to the map
	public void showMarkers() {
		// Items are drawn in list order. An item whose latitude or longitude fails to parse as a
		// number is skipped without a marker.
		if (map != null && activity != null && activity.mapItems != null) {
			for (int i = 0; i < activity.mapItems.size(); i++) {
				HashMap<String, String> map_item = activity.mapItems
						.get(i);

				double latitude = 0.0;
				String latitude_string = map_item.get("latitude");
				Log.d(logTag, "latitudeString = " + latitude_string);
				try {
					latitude = Double.valueOf(latitude_string);
					Log.d(logTag, "latitude = " + latitude);

				} catch (NumberFormatException e) {
					Log.d(logTag, "latitude NumberFormatException");
					continue;
				}

				double longitude = 0.0;
				String longitude_string = map_item.get("longitude");

				try {
					longitude = Double.valueOf(longitude_string);
				} catch (NumberFormatException e) {
					continue;
				}
		 		
                BitmapDescriptor icon = createMarkerIcon(map_item);
                
				MarkerOptions options = new MarkerOptions().position(new LatLng(
						latitude, longitude));
				options.icon(icon);

				
				Marker marker = map.addMarker(options);
				// This mapping is how click listeners and restoreSelectedIcon find the item behind
				// a marker.
				markerData.put(marker, map_item);
				
				// A lone item is selected at once, and the camera is centred on it when the
				// activity asks for centring.
				if (activity.mapItems.size() == 1) {
					selectMarker(map_item, marker);
					if (activity.needMapCenter) {
						centerOnDataPoint();
					}
				}
			}
	 
			// These listeners are set after the loop and replace any set by an earlier call.
			// Returning false keeps the map's default marker-click behaviour.
			map.setOnMarkerClickListener(new OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// The previous selection is reset before the new one is recorded and
					// highlighted.
					restoreSelectedIcon();
					activity.selectedMarker = marker;

					@SuppressWarnings("unchecked")
					HashMap<String, String> map_item = (HashMap<String, String>) markerData
							.get(marker);

					selectMarker(map_item, marker);

					return false;
				}
			});

			map.setOnMapClickListener(new OnMapClickListener() {
				@Override
				public void onMapClick(LatLng point) {
					restoreSelectedIcon();
				}
			});
		}
	}
	
	// remove all markers and add new ones to the map
	public void reloadMap() {
		// refreshData runs before clearing, so showMarkers reads the freshly reloaded
		// activity.mapItems.
		refreshData();
		if(map != null) {
			map.clear();
			markerData.clear();
		}
		showMarkers();
		return;
	}

	public void restoreCameraPosition() {
		// These values come from saveCameraPosition. A 0 in any of the three means "not saved",
		// and that case falls through to the later branches.
		double lastLatitude = preferences.loadFloatPreferences("last_latitude");
		double lastLongitude = preferences.loadFloatPreferences("last_longitude");
		int lastZoom = preferences.loadIntPreferences("last_zoom");

		// The checks go in priority order. A FavoriteRouteMapActivity host prefers the saved
		// camera. Otherwise a pending centre request wins and is consumed, then the saved camera,
		// then the markers' centre, and finally the preference centre.
		if (activity instanceof FavoriteRouteMapActivity && lastLatitude!=0 && lastLongitude!=0 && lastZoom!=0) {
            moveCamera(new LatLng(lastLatitude, lastLongitude), lastZoom);
		} else if (activity.mapItems != null && activity.mapItems.size() > 0
				&& activity.needMapCenter) {
			// Resetting the flag here means later resumes restore the saved camera instead of
			// recentring.
			activity.needMapCenter = false;
			centerOnDataPoint();
		} else if (lastLatitude != 0 && lastLongitude != 0 && lastZoom != 0) {
			moveCamera(new LatLng(lastLatitude, lastLongitude), lastZoom);
		} else if (activity.mapItems != null && activity.mapItems.size() > 0 && map != null) {
			centerOnDataPoint();
		} else {
			moveToSavedCenter();
		}
	}
		
	// save state of map camera
	protected void saveCameraPosition() {

		if (map != null) {
			// Latitude and longitude are stored as floats. The zoom is truncated to an int, so
			// 12.7 is saved as 12.
			preferences.saveFloatPreferences("last_latitude",
					(float) map.getCameraPosition().target.latitude);
			preferences.saveFloatPreferences("last_longitude",
					(float) map.getCameraPosition().target.longitude);
			preferences.saveIntPreferences("last_zoom",
					(int) map.getCameraPosition().zoom);
		}
	}

	// set map's center to the map center point
	public void centerOnDataPoint() {

		if (activity.mapItems != null && activity.mapItems.size() > 0
				&& map != null) {
			
			// The altitude of the returned point is used as the camera zoom.
			GeoPoint centerPoint = activity.computeMarkersCenter();
			
			double latitude = centerPoint.getLatitude();
			double longitude = centerPoint.getLongitude();

			moveCamera(new LatLng(latitude, longitude), centerPoint.getAltitude());
		} else {
			moveToSavedCenter();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		Log.d(logTag, "onActivityCreated");
		mainLayout = (RelativeLayout) fragmentView
				.findViewById(R.id.map_fragment_google_main);

		final LinearLayout layout = (LinearLayout) fragmentView
				.findViewById(R.id.editable_map_tip_layout);
        // preferences first exists here. moveToSavedCenter, restoreCameraPosition and
        // saveCameraPosition dereference it, so they depend on this step having run.
        preferences = new MyPreferencesManager(getActivity());
		// the tip stays hidden in both cases
		if (preferences.loadIntPreferences("editable_map_tip") == 0) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.GONE);
		}

		final Button button = (Button) fragmentView
				.findViewById(R.id.editable_map_tip_close);
		// Closing the tip stores 1 under editable_map_tip and hides the tip.
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                preferences.saveIntPreferences("editable_map_tip", 1);
				layout.setVisibility(View.GONE);
			}
		});

		mapView = (MapView) fragmentView
				.findViewById(R.id.map_fragment_mymap);

		// The MapView needs its host's lifecycle calls passed on: onCreate here, and onResume,
		// onPause, onLowMemory and onDestroy in the matching callbacks.
		mapView.onCreate(savedInstanceState);
		// getMap can return null when the map is unavailable, which is why the methods here check
		// that map is non-null.
		map = mapView.getMap();

		// setupMap comes first, because the listeners it registers must exist before markers are
		// drawn in onResume.
		setupMap();
		showRouteDistance();		
		resetActivityView();

	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		Log.d(logTag, "onAttach");
		// The cast host is kept for all later calls, and the icon provider is built from it.
		this.activity = (BaseMapActivity) activity;

		iconMaker = new MarkerIconProvider(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		log.info("Start MyMapFragment");
        // Each call to onCreateView sends one analytics event for the online map load.
        tracker = EasyTracker.getInstance(activity);
        tracker.send(MapBuilder.createEvent("map", "online map", "loads", null).build());
		  
		if (fragmentView != null) {
			ViewGroup parent = (ViewGroup) fragmentView.getParent();
			if (parent != null)
				parent.removeView(fragmentView);
		}

		try {

	       // If inflation throws, fragmentView keeps its previous value, and the findViewById
	       // calls in onActivityCreated read from it.
	       fragmentView = inflater.inflate(R.layout.map_fragment, container, false);
			 
		} catch (InflateException e) {
			log.log(Level.SEVERE, "InflateException", e);
		}

		// The instance is retained across configuration changes, so fields such as markerData and
		// preferences survive while the view is recreated.
		setRetainInstance(true);
		return fragmentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Each view has its own map view, and a retained fragment gets onDestroy only once.
		mapView.onDestroy();
		super.onDestroyView();
		// The remove-and-commit runs only when supportMapFragment and a fragment manager exist.
		// Any exception is logged instead of thrown.
		if(supportMapFragment != null && getFragmentManager() != null && getFragmentManager().beginTransaction() != null)
		try {
				getFragmentManager().beginTransaction().remove(supportMapFragment).commit();
				supportMapFragment = null;
				log.info("supportMapFragment removed");
			 } catch(Exception e) {
				 log.log(Level.SEVERE, "Unknown exception", e);
			 }
			 // The retained view is detached from its parent whether or not the removal above ran.
			 if (fragmentView != null) {
					ViewGroup parent = (ViewGroup) fragmentView.getParent();
					if (parent != null) {
						parent.removeView(fragmentView);
					}
				log.info("fragmentView removed");
			}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// The low-memory signal is passed on to the MapView.
		mapView.onLowMemory();
	}

	@Override
	public void onMarkerDrag(Marker marker) {
	}

	@Override
	public void onMarkerDragEnd(Marker marker) {
	}

	@Override
	public void onMarkerDragStart(Marker marker) {
	}

	@Override
	public void onPause() {
		// The MapView is paused before the fragment itself.
		mapView.onPause();
		super.onPause();
		Log.d(logTag, "onPause");
		// The camera is saved before map.clear(), so the stored target is the view the user last
		// saw.
		saveCameraPosition();

		if (map != null) {
			map.clear();
			Log.d(logTag, "map.setMyLocationEnabled(false)");
			// The location layer is turned off while paused and turned back on in onResume.
			map.setMyLocationEnabled(false);
		}

		// This reloads the activity data and resets the buttons on every pause.
		refreshData();
	}

	@Override
	public void onResume() {
		mapView.onResume();
		super.onResume();
		Log.d(logTag, "onResume");
		// The markers are reloaded before the camera is restored, so centerOnDataPoint sees the
		// current mapItems.
		reloadMap();
		restoreCameraPosition();
		
		if (map != null) {
			map.setMyLocationEnabled(true);
			// Traffic is shown only when map_is_traffic_on is 1. Any other value turns it off.
			if (preferences.loadIntPreferences("map_is_traffic_on") == 1) {
				map.setTrafficEnabled(true);
			} else {
				map.setTrafficEnabled(false);
			}
			applyMapType();
		}
	}
	
	/**
	 * Workaround for bug 19917
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// A fixed key and value pair is written before the superclass call, so the bundle always
		// holds at least one entry.
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY",
				"WORKAROUND_FOR_BUG_19917_VALUE");
		super.onSaveInstanceState(outState);
	}

}
