/*
 * Shows a saved route as a map plus an ordered list of its points, with its total length and car
 * and walking times, and lets the user add points from favorites or attraction lists. Points are
 * RoutePointsTable rows keyed by map_id and sorted by my_order. Picker activities return a
 * server_id under request code 464; onActivityResult looks it up in MarkersTable or UserTable,
 * copies the row into a new route row and places it after the highest order. Changes to the points
 * go through registerDistanceReceiver, which registers distanceReceiver and then starts
 * CalcRouteService for the current mapId. When the service broadcasts completion, the receiver
 * reloads the list and header, updates the map fragments and unregisters itself.
 */
package com.beldario.appid1427.map_module.route;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.RoutePointsTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.database.VersionTable;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.TipRightCornerActivity;
import com.beldario.appid1427.map_module.BadgeView;
import com.beldario.appid1427.map_module.BaseMapActivity;
import com.beldario.appid1427.map_module.FavoriteHelper;

import java.text.DecimalFormat;
import java.util.HashMap;

public class RouteMapActivity extends BaseMapActivity {

	/**
	 * Same value the constructor stores in mapType.
	 */
	public final String routeType = "Route";


    /**
     * Listens for the distance-complete broadcast. It is registered by registerDistanceReceiver
     * and unregistered by itself on completion or in onDestroy.
     */
    BroadcastReceiver distanceReceiver;
	/**
	 * Handles the order-complete and order-error broadcasts from the route calculation. On either
	 * one it unregisters itself and closes progressDialog.
	 */
	BroadcastReceiver orderReceiver;

	/**
	 * Header views bound in handleLocation. They stay null until a non-empty route is shown in the
	 * list, which is why showDistanceAndTimes checks each one.
	 */
	TextView distanceKmView, carTimeView, footTimeView;
	/**
	 * Created in handleLocation. While it is null, adding a point falls back to reloading mapItems
	 * and building the list.
	 */
	RouteDayAdapter pointAdapter;

	// --- Progress диалог, закрывается по окончании расчета порядка точек
	ProgressDialog progressDialog;

	final String logTag =  "RouteMapActivity";

	/**
	 * mapType is set here, so it already holds the route mode when onCreate runs.
	 */
	public RouteMapActivity(){
		super();
		mapType="Route";
	}

	/**
	 * True when at least one UserTable row has favorite equal to "1". Only the id column is read
	 * because just the count matters.
	 */
	private boolean hasFavoritePoints(){
		UserTable userTable = new UserTable(this);
		SparseArray<HashMap<String, String>> mapArray = userTable.select(new String[] {"id"}, "favorite=?", new String[]{"1"});
		userTable.closeDatabase();
		return mapArray.size()>0;
	}

	/**
	 * Kept so the single-choice click handler can close the source dialog, which does not close
	 * itself when an item is picked.
	 */
	AlertDialog sourceDialog;

	/**
	 * Добавление точки из избранного.
	 * Если избранных точек нет - выходит поп-ап с предложением перейти к аттракциям
	 */
	void addFromFavorites() {

		// With no favorites the picker would be empty, so the user is offered the attractions map
		// instead.
		if (!hasFavoritePoints()) {
			easyTracker.send(MapBuilder.createEvent("route activity", "add",
					"add from favorites, action bar press, no points in favorites", null).build());
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getString(R.string.add_at_least_one_point_to_favorites));
			alert.setPositiveButton(getString(R.string.default_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					easyTracker.send(MapBuilder.createEvent("route activity", "add",
							"add from favorites, action bar press, no points in favorites, ok pressed", null).build());
				}
			});
			alert.setNegativeButton(getString(R.string.go_to_attractions), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					// Looks up maps with type_id 4 and opens the first one found. If there are
					// none, the dialog just closes.
					MapList mapList = new MapList(RouteMapActivity.this, mainDbFileName);
					SparseArray<HashMap<String, String>> mapItems = mapList.select(new String[]{"map_id", "map_name"},
							"type_id=?", new String[]{"4"});
					mapList.closeDatabase();

					if (mapItems.size()>0) {
						easyTracker.send(MapBuilder.createEvent("route activity", "add",
								"add from favorites, action bar press, no points in favorites, go to attractions", null).build());
						new IntentChooser(RouteMapActivity.this, "map", mapItems.get(0).get("map_id"), mapItems.get(0).get("map_name"));
					}
				}
			});
			alert.show();
		}
		else {
			easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from favorites, action bar press", null).build());
			// --- Выходим в активити со списком избранных точек
			Intent intent = new Intent(this, FavoriteRouteMapActivity.class);
			if (hasFullOfflineAccess) intent.putExtra("map_trigger", "offline_map");
			else intent.putExtra("map_trigger", "online_map");
			// Request code 464 is shared with addFromAttractions, so onActivityResult handles both
			// pickers the same way.
			startActivityForResult(intent, 464);
		}
	}

	/**
	 * Returns one more than the highest my_order among this map's points, or 0 when there are
	 * none. For example, orders 0, 1 and 4 give 5. A value that fails to parse counts as 0, so it
	 * never raises the maximum.
	 */
	private int getNextOrder() {

		RoutePointsTable routePointsTable = new RoutePointsTable(this);
		SparseArray<HashMap<String, String>> allPoints = routePointsTable.select(new String[]{"my_order"}, 
				"map_id=?", new String[] {mapId});
		routePointsTable.closeDatabase();

		if (allPoints.size()!=0){
			int myOrder = 0;
			for (int i=0; i<allPoints.size(); i++) {
				HashMap<String, String > hashMap = allPoints.get(i);
				int order = 0;
				try{order = Integer.parseInt(hashMap.get("my_order"));}catch (Exception e) {}
				if(order > myOrder) myOrder = order;
			}
			return myOrder+1;
		}
		return 0;
	}

	private void startCalcService() {
		// Without a map id there is nothing to calculate, so no service is started.
		if (mapId!=null) {
			Intent calcService = new Intent(this, CalcRouteService.class);
			//Доложить в intent для сервиса код текущей мапы
			calcService.putExtra("mapId", mapId);
			startService(calcService);
		}
	}


	/**
	 * Настойки
	 * Показывать подсказки
	 */
	private void showRouteTip(){
		MyPreferencesManager myPreferencesManager = new MyPreferencesManager(this);
		// The tip activity opens only while the stored value is 0.
		int i = myPreferencesManager.loadIntPreferences("tip_routes_key_add_point");
		if (i==0){
			Intent intent = new Intent(this, TipRightCornerActivity.class);
			intent.putExtra("tip_key", TipRightCornerActivity.ADD_POINT_FROM_FAVORITE);
			startActivity(intent);
		}
	}

	final void addFromAttractions(String type_id, String title) {

		easyTracker.send(MapBuilder.createEvent("route activity", "add", "add from attractions, action bar press", null).build());
		// --- Выходим в активити со списком аттракций
		Intent intent = new Intent(this, AttractionsRouteMapActivity.class);
		// A stored trigger overrides the offline/online choice. Only an empty string falls back to
		// hasFullOfflineAccess.
		String incoming = myPreferencesManager.loadStringPreferences("map_trigger_for_add_point_to_route");
		if (incoming.equals("")) {
			if (hasFullOfflineAccess) intent.putExtra("map_trigger", "offline_map");
			else intent.putExtra("map_trigger", "online_map");
		} else intent.putExtra("map_trigger", incoming);
		intent.putExtra("type_id", type_id);
		intent.putExtra("title", title);
		startActivityForResult(intent, 464);
	}

	/**
	 * Fills the header with the total in km and travel times at fixed speeds of 40 km/h by car and
	 * 5 km/h on foot. For example, 12.34 km gives 18.51 minutes by car, shown as "0:18", and
	 * 148.08 minutes on foot, shown as "2:28". A zero or unparsable total shows "-:--".
	 */
	protected void showDistanceAndTimes(){

        String distance = getTotalDistance();

		if (distanceKmView!=null) distanceKmView.setText(distance +" km.");

		//Расчет времени в пути
        double distanceKm=0;
        try {
            // The total comes from DecimalFormat, which may use a comma as the decimal separator
            // in some locales, so it is turned into a dot before parsing. If parsing fails, distanceKm
            // stays 0.
            distanceKm = Double.parseDouble(distance.replace(",","."));
        }catch (Exception e){}

        String car = "",foot = "";
        if (distanceKm!=0) {
            double timeMinCar = ((distanceKm / 40) * 60);
            double timeMinFoot = ((distanceKm / 5) * 60);

            // The int cast binds before the division, so whole minutes are split into hours and
            // the remainder, and seconds are dropped.
            car = String.format("%d:%02d", (int) timeMinCar / 60, (int) timeMinCar % 60);
            foot = String.format("%d:%02d", (int) timeMinFoot / 60, (int) timeMinFoot % 60);
        }else {
            car = "-:--";
            foot = "-:--";
        }

		if (carTimeView!=null) carTimeView.setText(car);
		if (footTimeView!=null) footTimeView.setText(foot);
	}

    /**
     * Общая длина маршрута в км
     */
    public String getTotalDistance(){
		// Sums the distance column of this map's points, in metres, and divides by 1000 for km. It
		// returns "0" when the table does not exist or the select returns null.
		RoutePointsTable routePointsTable = new RoutePointsTable(this);
		if (routePointsTable.isTableExists()) {

			SparseArray<HashMap<String, String>> allPoints = routePointsTable.select(new String[]{"id", "distance"},
					"map_id=?", new String[]{mapId});
			routePointsTable.closeDatabase();

			if (allPoints != null) {
				Double distance = 0.0;
				for (int i = 0; i < allPoints.size(); i++) {
					HashMap<String, String> point = allPoints.get(i);
					try {
						distance += Double.parseDouble(point.get("distance"));
					} catch (Exception e) {
						// Summing stops at the first point whose distance is missing or
						// unparsable, so the total covers only the points before it.
						break;
					}
				}
				// The pattern #.## keeps at most two decimals and drops trailing zeros. For
				// example, 12340 metres gives 12.34 in the locale's separator, and an empty sum
				// gives "0", the value onCreate checks for.
				DecimalFormat df = new DecimalFormat("#.##");
				return df.format((distance / 1000));
			}
		}
		return "0";
	}

	@Override
	protected BaseAdapter getListAdapter(){
		// Returns null until handleLocation has built the adapter.
		return pointAdapter;
	}

	@Override
	protected void handleLocation(Location location, BadgeView badgeView, FavoriteHelper favoriteHelper) {

		// Nothing is built for an empty route, so the header views and the adapter stay null.
		if (mapItems!=null && mapItems.size()>0) {

			pointAdapter = new RouteDayAdapter(this, mapItems);

			if (listView != null) {

				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// The header views are bound before showDistanceAndTimes so it can fill them right
				// away.
				View header = inflater.inflate(R.layout.route_listview_header, null, false);
				distanceKmView = (TextView)header.findViewById(R.id.route_listview_header_distance);
				carTimeView = (TextView)header.findViewById(R.id.route_listview_header_car);
				footTimeView = (TextView)header.findViewById(R.id.route_listview_header_foot);
				showDistanceAndTimes();
				// The header is added before setAdapter, because ListView on older platform
				// versions accepts header views only before an adapter is set.
				listView.addHeaderView(header);
				hideButtons();
				setupMapButton(1);

				listView.setAdapter(pointAdapter);
			}
		}
	}

	@Override
	protected void initMap(HashMap<String, String> mapItem, RelativeLayout layout, View mapView, GoogleMap googleMap){
		// Map display is handed to infoWindowHelper together with the whole point list, not just
		// this item.
		if (infoWindowHelper!=null) infoWindowHelper.showRouteDay(mapItem, layout, mapView, googleMap, mapItems);
	}

	@Override
	protected void reloadMapData(){
		if (infoWindowHelper!=null) infoWindowHelper.hide();
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems(){

		// Loads this map's points ordered by my_order. If the table does not exist, mapItems keeps
		// its previous value. refreshList runs on both paths before the items are returned.
		RoutePointsTable routePointsTable = new RoutePointsTable(this);
		if (routePointsTable.isTableExists()) {
			mapItems = routePointsTable.select(RoutePointsTable.allUserColumns,
					"map_id=?", new String[]{mapId}, null, null, "my_order ASC", null);
		}
		routePointsTable.closeDatabase();

		refreshList();
		return mapItems;
	}

	/**
	 * Alias of getMapItems for outside callers, with the same reload and list refresh.
	 */
	public SparseArray<HashMap<String, String>> getRoutePoints() {
		return getMapItems();
	}

	/**
	 * After the list changed the order or removed a point: new markers and new distances.
	 */
	public void refreshMap() {
		// Registering the receiver also restarts CalcRouteService, so distances are recalculated
		// after the markers are redrawn.
		refreshVisibleMap();
		registerDistanceReceiver();
	}

	/**
	 * After the info panel changed the order or removed a point: new list and new distances.
	 */
	public void reloadRoute() {
		if (pointAdapter != null) pointAdapter.reload();
		registerDistanceReceiver();
	}

    public void showSourceDialog() {
		// --- Выбор источника точки: избранное или списки достопримечательностей

		final String[] typeId = new String[]{"4","3"};
		MapList currentSections = new MapList(this, mainDbFileName);
		final SparseArray<HashMap<String, String>> sections = currentSections.select(new String[]{"map_name", "type_id"},
				"type_id=? OR type_id=?", typeId);
		currentSections.closeDatabase();

		// Index 0 is always the favorites entry. Title i corresponds to section i-1 and to that
		// section's own type_id in the click handler.
		final String[] titles = new String[sections.size()+1];
		for (int i=0; i<titles.length; i++) {
			if (i==0) {
				titles[0] = getString(R.string.default_favorite);
			}
			else {
				titles[i] = sections.get(i-1).get("map_name");
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.default_source));
		builder.setSingleChoiceItems(titles, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (sourceDialog !=null) {
					// The single-choice dialog stays open after a pick, so it is closed before the
					// chosen picker starts.
					sourceDialog.dismiss();
				}
				if (which==0) {
					addFromFavorites();
				}
				else {
					addFromAttractions(sections.get(which - 1).get("type_id"), titles[which]);
				}
			}
		});
		sourceDialog = builder.show();
	}

	/**
	 * Получили серверный ID выбранной точки, по нему находим запись в таблицах MarkersTable или UserTable, забираем оттуда все поля и добавляем в RoutePointsTable
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Log.d(logTag, "onActivityResult("+requestCode+","+resultCode+","+data);

		if (requestCode == 464){
			if (resultCode == RESULT_OK) {

				// The picker returns the chosen point's server_id in the search_server_id extra.
				String server_id = data.getStringExtra("search_server_id");

				easyTracker.send(MapBuilder.createEvent("route activity", "route item list", "add point success, serverId="+server_id+", mapId="+mapId+" for "+getString(R.string.app_name), null).build());

				VersionTable versionTable = new VersionTable(this, mainDbFileName);
				// Points are added only when the main database's sqlite version is above 1. A
				// missing table or an empty result leaves the version at 0, and the pick is then
				// ignored.
				int sqliteVersion = 0;
				if (versionTable.isTableExists()) {
					SparseArray<HashMap<String, String>> array = versionTable.select(new String[]{"sqlite"});
					if (array!=null && array.size()!=0) {
						sqliteVersion = Integer.valueOf(array.get(0).get("sqlite"));
					}
				}
				versionTable.closeDatabase();

				if (sqliteVersion >1) {

					ContentValues markersTableItem = null;
					ContentValues userTableItem = null;

					// Columns read from MarkersTable. Every value in the found row is copied into
					// the new route row as it is.
					String[] totalAllColumns = {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id", "author", "gallery_author", "gallery", "user_point", "address", "description", "tel_ext", "website", "email", "opening_hours", "descriptionAuthor", "descriptionUrl", "ratingPlus", "ratingMinus"};
					MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
					SparseArray<HashMap<String, String>> result = markersTable.select(totalAllColumns, "server_id=?", new String[]{server_id});
					markersTable.closeDatabase();

					if (result!=null && result.size()>0) {
						// Copies the row HashMap into ContentValues.
						markersTableItem = new ContentValues();
						for (java.util.Map.Entry<String, String> e : result.get(0).entrySet()) markersTableItem.put(e.getKey(), e.getValue());
					}
					else {
						// --- не нашли в MarkersTable, ищем в UserTable
						UserTable userTable = new UserTable(this);
						// UserTable is searched only when MarkersTable had no match and the
						// UserTable version is at least 1.
						if (userTable.getVersion()>=1) {
							SparseArray<HashMap<String, String>> userTableResult = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{server_id});
							if (userTableResult!=null && userTableResult.size()>0) {
								userTableItem = new ContentValues();
								for (java.util.Map.Entry<String, String> e : userTableResult.get(0).entrySet()) userTableItem.put(e.getKey(), e.getValue());
							}
						}
						userTable.closeDatabase();
					}

					// --- Сливаем в RoutePointsTable

					ContentValues toAdd = null;
					if (markersTableItem!=null) toAdd = markersTableItem;
					// At most one of the two can be set, because UserTable is read only when
					// MarkersTable found nothing.
					if (userTableItem!=null) toAdd = userTableItem;

					if (toAdd!=null) {
						Intent intent = getIntent();
						if (intent != null && intent.getStringExtra("url") != null) {
							// The source row's map_id is replaced with the launching intent's url
							// extra, and route_id gets the same value. Without that extra nothing
							// is inserted.
							toAdd.put("map_id", intent.getStringExtra("url"));


							toAdd.put("route_id", toAdd.getAsString("map_id"));
							// The new point goes after the current last one.
							toAdd.put("my_order", getNextOrder());
							RoutePointsTable routePointsTable = new RoutePointsTable(this);
							routePointsTable.insert(toAdd);
							routePointsTable.closeDatabase();

							// With no adapter yet, because the route was empty, the items are
							// reloaded and handleLocation builds the list and header, passing null
							// badge and favorite helpers.
							if (pointAdapter!=null) pointAdapter.reload();
							else {
								getMapItems();
								handleLocation(locationProvider.getLocation(), null, null);
							}
							// Distances are recalculated so the total includes the new point.
							registerDistanceReceiver();
						}
					}
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


        showRouteTip();

		orderReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				//Расчет завершен
				if(action.equals("com.beldario.CALC_MARKERS_ORDER_COMPLETE")){
					Log.d(logTag,"Закончили расчет порядка обхода точек");
					if (pointAdapter != null) {
						pointAdapter.reload();
						registerDistanceReceiver();
					}
					// The receiver handles one result and then unregisters, so each later
					// calculation needs a new registration.
					if (orderReceiver != null) unregisterReceiver(orderReceiver);
					progressDialog.dismiss();
				}
				//Получена ошибка расчета.
				if(action.equals("com.beldario.CALC_MARKERS_ORDER_ERROR")){
					if (orderReceiver!=null) unregisterReceiver(orderReceiver);
					progressDialog.dismiss();
				}
			}
		};


		distanceReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {

				// Получаем данные из полученного интента
				String action = intent.getAction();

				// Расчет завершен
				if (action.equals("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE")) {
					Log.d(logTag, "Закончили расчет расстояния между точками");
					if (pointAdapter!=null) {
						pointAdapter.reload();
						showDistanceAndTimes();
					}

                    // After distances arrive, both the offline and online map show the new total.
                    if (offlineMapFragment!=null) offlineMapFragment.updateDistanceView();
					if(mapFragment!=null) mapFragment.showRouteDistance();
					
					// Because it unregisters after one completion, every later change to the
					// points must call registerDistanceReceiver again.
					if (distanceReceiver!=null) unregisterReceiver(distanceReceiver);
				}
			}
		};


		//--- Если общее расстояние есть 0 - нужно обсчитать его.
		String distance = getTotalDistance();
		Log.d(logTag, "allDistance= "+distance);
		// Relies on getTotalDistance returning exactly "0" for an empty or uncalculated route.
		// This starts the distance service and listens for its completion.
		if (distance.equals("0")) {
			Log.d(logTag, "Начали расчет расстояния");
			registerDistanceReceiver();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.route_items, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// route_add opens the source picker, and all other items go to the base class.
		switch (item.getItemId()) {

			case R.id.route_add:
				showSourceDialog();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag,"onResume");
	}

	/**
	 * A distance calculation still running keeps its receiver registered; it is let go here.
	 */
	@Override
	public void onDestroy() {
		// unregisterReceiver throws IllegalArgumentException when the receiver was never
		// registered or has already unregistered itself after completion. That case is ignored.
		try {
			unregisterReceiver(distanceReceiver);
		} catch (IllegalArgumentException e) {}
		super.onDestroy();
	}

	/**
	 * Если в интенте нет заголовка, то ставим в ActionBar заголовок маршрутов
	 */
	@Override
	public void setActionBarTitle(){
		if (getIntent().getStringExtra("title")==null) {
			ActionBar bar = getSupportActionBar();
			if (bar != null) bar.setTitle(getString(R.string.routes));
		}
	}


    public void registerDistanceReceiver(){
        // The receiver is registered before the service starts, so a completion broadcast sent
        // right away is not missed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.beldario.CALC_DISTANCE_BTW_MARKERS_COMPLETE");
        registerReceiver(distanceReceiver, filter);
        startCalcService();
    }





}
