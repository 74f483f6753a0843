/*
 * Builds and fills the single info panel at the bottom of a map screen, choosing one of three
 * layouts by activity type, and holds the state that its click listeners share. Each show method
 * stores the tapped point's fields in info, makes the panel visible and wires new listeners, which
 * read info, stopIds, latitude and longitude back through this helper. For a route day, stopIds
 * holds stop ids in display order; the move and delete listeners edit it and call saveStopOrder,
 * which writes the positions to the database and refreshes the map. startRouting switches to the
 * offline map, loads a routing graph and leaves the route request to a waiting thread.
 */
package com.beldario.appid1427.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.RoutePointsTable;
import com.beldario.appid1427.database.RouteTable;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.map_module.route.AttractionsRouteMapActivity;
import com.beldario.appid1427.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1427.map_module.route.RouteMapActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

import org.mapsforge.map.android.view.MapView;

public class InfoWindowHelper{
    final String tag = "InfoWindowHelper";

    /**
     * Inflated once in the constructor and reused; each show call only changes its contents and
     * visibility.
     */
    public View infoView;
    BaseMapActivity activity;

    EasyTracker analyticsTracker;
    /**
     * Fields of the point currently shown, keyed by column name such as server_id, latitude and
     * longitude; replaced on each show call and read later by the listeners.
     */
    HashMap<String, String> info;

    /**
     * Route-stop ids in display order; an id's position here is the my_order that saveStopOrder
     * writes, and the listeners use my_order from info as an index into this array.
     */
    String stopIds[];
    /**
     * Last known device position; stays 0 until a fix is read, and keeps the earlier fix if a
     * later call finds none.
     */
    double latitude = 0F, longitude = 0F;

    /**
     * Stops of the shown route day, keyed by position from 0; set by showRouteDay.
     */
    private SparseArray<HashMap<String, String>> days;
    CurrentLocationProvider locationTracker;
    
    public InfoWindowHelper(BaseMapActivity activity, RelativeLayout infoLayout, CurrentLocationProvider locationTracker){
        this.activity = activity;
        this.locationTracker = locationTracker;

        LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Route-day screens get the layout with order controls, favorite and attraction route maps
        // get the layout with add and cancel buttons, and every other screen gets the general
        // layout; each show method expects the view ids of its matching layout.
        if(this.activity instanceof RouteMapActivity){
            infoView = inflater.inflate(R.layout.route_day_item_infowindow, null);
        }else if(this.activity instanceof FavoriteRouteMapActivity || this.activity instanceof AttractionsRouteMapActivity){
            infoView = inflater.inflate(R.layout.favorite_route_infowindow, null);
        }else{
            infoView = inflater.inflate(R.layout.infowindow, null);
        }
        
        analyticsTracker = EasyTracker.getInstance(this.activity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // On the easy map, with ads on and a banner id saved, the panel is lifted 50 dp off the
        // bottom.
        if(this.activity instanceof EasyMapActivity){
            String admob_number_banner = this.activity.myPreferencesManager.loadStringPreferences("admob_number_banner");

            if(this.activity.shouldShowAds() && !admob_number_banner.equals("")){
                params.setMargins(0, 0, 0, (int) new Helper(this.activity).dipToPixel(50));
            }
        }

        infoLayout.addView(infoView, params);
        // The panel starts hidden until a show method is called.
        infoView.setVisibility(View.GONE);
    }

    /**
     * Writes each id's array position as its my_order, so after a swap to [b, a, c] the rows get
     * b=0, a=1, c=2. It then reloads the items and refreshes whichever map was passed.
     */
    void saveStopOrder(View mapView, GoogleMap map){
        RoutePointsTable tableRoutePoints = new RoutePointsTable(activity);

        for(int i = 0; i < stopIds.length; i++){
            ContentValues cv = new ContentValues();
            cv.put("my_order", i);

            Log.d(tag, "new stack= " + stopIds[i]);

            tableRoutePoints.update(cv, "id=?", new String[]{stopIds[i]});
        }

        tableRoutePoints.closeDatabase();

        refreshMap(mapView, map);
    }

    /**
     * Routing needs a start position: a current fix overwrites latitude and longitude, and if no
     * fix has ever been read a toast is shown instead.
     */
    void startRouting(MyPreferencesManager myPreferencesManager, String type){
        Log.d(tag, "myLocationManager= " + locationTracker);
        Log.d(tag, "myLocationManager.getLocation()= " + (locationTracker != null ? locationTracker.getLocation() : null));

        if( locationTracker != null){
            if( locationTracker.getLocation() != null){
                Log.d(tag, "Получим текущие координаты");

                this.latitude = locationTracker.getLocation().getLatitude();
                this.longitude = locationTracker.getLocation().getLongitude();
            }
        }

        // A zero value stands for "no position known", since both fields start at 0.
        if(this.latitude != 0F && this.longitude != 0F){
            // переключаемся на offline карту и строим маршрут
            if(activity.mapTrigger.equals("online_map")){
                activity.applyOfflineTabColors();

                activity.mapTrigger = "offline_map";
                myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);

                activity.showSelectedFragment();
            }else{
                if(activity.getMapSettingType() == 1){
                    myPreferencesManager.saveIntPreferences("map_setting_type_user", 2);
                    activity.showSelectedFragment();
                }
            }

            // The route is not requested here: LocationWaitThread waits for isGraphReady and then
            // requests it. If there is no offline fragment, nothing is routed.
            if(activity.offlineMapFragment != null){
                activity.offlineMapFragment.loadGraph(type);

                new LocationWaitThread(this).start();
            }
        }else{
            Toast.makeText(activity, activity.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes one route-point row by id; callers renumber the remaining stops afterwards.
     */
    void deleteFromRoute(String routePointId){
        RoutePointsTable tableRoutePoints = new RoutePointsTable(activity);
        tableRoutePoints.delete("id=?", new String[]{ routePointId });

        tableRoutePoints.closeDatabase();
    }

    /**
     * Reloads map items, then refreshes markers on whichever map is present. That is the offline
     * fragment when mapView is a mapsforge MapView, and the Google fragment when map is
     * non-null.
     */
    private void refreshMap(View mapView, GoogleMap map){
        activity.getMapItems();

        if(mapView != null){
            if( mapView instanceof MapView){
                if(activity.offlineMapFragment != null){
                    activity.offlineMapFragment.refreshAllLayers();
                }
            }
        }

        if(map != null){
            if( activity.mapFragment != null){
                activity.mapFragment.reloadMap();
            }
        }
    }

    /**
     * Copies each stop's id from days into stopIds by key, so days must be keyed 0 to size-1; a
     * missing key gives null and fails at dayHash.get.
     */
    final void loadStopIds(){
        stopIds = new String[days.size()];
        for(int i = 0; i<days.size(); i++){
            HashMap<String, String> dayHash = days.get(i);

            Log.d(tag, "stack= " + dayHash.get("id"));
            Log.d(tag, "my_order= " + dayHash.get("my_order"));

            stopIds[i] = dayHash.get("id");
        }
    }

    public void hide(){
        Log.d(tag, "Info window status = " + infoView);

        if(infoView != null) {
            infoView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the favorite-route layout. If a route already contains this server_id, the add button
     * turns grey and shows that route's name; otherwise it shows the default add label.
     */
    public void showFavoriteInfo(HashMap<String, String> info){
        this.info = info;
        show();

        int titleColor = new ColorsManager(activity).getTitleColor();

        analyticsTracker.send(MapBuilder.createEvent("map", "info window", "loads", null).build());

        ImageView icon = infoView.findViewById(R.id.favorite_route_infowindow_icon);
        TextView title = infoView.findViewById(R.id.favorite_route_infowindow_title);
        TextView address = infoView.findViewById(R.id.favorite_route_infowindow_address);
        TextView routeinfo = infoView.findViewById(R.id.favorite_route_infowindow_routeinfo);
        Button addToRoute = infoView.findViewById(R.id.favorite_route_infowindow_add);
        addToRoute.setBackgroundColor(titleColor);

        RoutePointsTable tableRoutePoints = new RoutePointsTable(activity);
        // Only the first matching route point is used, and its map_id is taken as the id in the
        // route table.
        SparseArray<HashMap<String, String>> routePointArray = tableRoutePoints.select(new String[]{ "map_id" }, "server_id=?", new String[]{ this.info.get("server_id") });
        tableRoutePoints.closeDatabase();

        RouteTable tableRoute = new RouteTable(activity);
        SparseArray<HashMap<String, String>> routesList;

        if(routePointArray.size() > 0){
            // Route tables newer than version 1 also filter by the app id.
            if(tableRoute.getVersion() > 1){
                routesList = tableRoute.select(new String[]{ "name" }, "id=? AND app_id=?", new String[]{ routePointArray.get(0).get("map_id"), new Settings().getAppId(activity) });
            }else{
                routesList = tableRoute.select(new String[]{ "name"}, "id=?", new String[]{ routePointArray.get(0).get("map_id") });
            }

            Log.d(tag, "routesList= " + routesList);
            tableRoute.closeDatabase();

            // If no route row matches, the button keeps the title colour set above and its text
            // stays as it was.
            if(routesList.size() > 0){
                routeinfo.setText(routesList.get(0).get("name"));

                addToRoute.setBackgroundColor(Color.LTGRAY);
                addToRoute.setText(routesList.get(0).get("name"));
            }
        }else{
            tableRoute.closeDatabase();
            routeinfo.setText("");
            addToRoute.setText(activity.getString(R.string.default_add));
        }

        addToRoute.setOnClickListener(new AddToRouteClickListener(this));

        Button closeBtn = infoView.findViewById(R.id.favorite_route_infowindow_cancel);
        closeBtn.setBackgroundColor(titleColor);
        closeBtn.setOnClickListener( new CloseClickListener(this));

        String icon_url = this.info.get("icon_url");

        // An empty or missing icon_url falls back to the bundled placeholder image.
        if(icon_url != null && !icon_url.equals("")){
            com.squareup.picasso.Picasso.with(activity).load(this.info.get("icon_url")).into(icon);
        }else{
            com.squareup.picasso.Picasso.with(activity).load(R.drawable.ic_noimage_small).into(icon);
        }

        Object name = this.info.get("name");
        if(name != null){
            title.setText(name.toString());
        }

        // Shows the raw coordinate strings; a missing value prints as null.
        address.setText(this.info.get("latitude") + ", " + this.info.get("longitude"));
    }

    /**
     * Fills the general layout for a map point: an analytics event, the favorite icon and toggle,
     * the category name, the routing button, and a tap target that opens details.
     */
    public void showMapItem(HashMap<String, String> info, RelativeLayout infoLayout, final View mapView, final GoogleMap map){
        this.info = info;
        show();

        String serverId = this.info.get("server_id");

        GoogleAnalytics.getInstance(activity).getTracker("UA-00000000-0").send(MapBuilder.createEvent("open infowindow", new Settings().getAppId(activity), serverId, null).build());

        MyPreferencesManager myPreferencesManager = new MyPreferencesManager(activity);

        ImageView icon = infoView.findViewById(R.id.map_list_icon);

        LinearLayout linearControl = infoView.findViewById(R.id.infowindow_control);

        TextView title = infoView.findViewById(R.id.map_list_title);
        TextView address = infoView.findViewById(R.id.map_list_address);

        LinearLayout favoriteLayout = infoView.findViewById(R.id.map_list_favorite);
        ImageView icon_favorite = infoView.findViewById(R.id.map_list_favorite_icon);
        LinearLayout routingLayout = infoView.findViewById(R.id.map_list_routing);

        RelativeLayout layout = infoView.findViewById(R.id.map_list_item_layout);
        layout.setOnClickListener(new OpenDetailsClickListener(this));

        LinearLayout separator = infoView.findViewById(R.id.infowindow_separator);

        // Favorite route maps hide the control row and its separator, so the routing and favorite
        // buttons are not shown there.
        if(activity instanceof FavoriteRouteMapActivity){
            linearControl.setVisibility(View.GONE);
            separator.setVisibility(View.GONE);
        }else{
            linearControl.setVisibility(View.VISIBLE);
            separator.setVisibility(View.VISIBLE);
        }

        FavoriteManager favoriteManager = new FavoriteManager(activity);
        favoriteManager.showFavoriteIcon(serverId, icon_favorite, null, null);
        favoriteManager.setupFavoriteToggle(favoriteLayout, this.info, mapView, map);

        MapHelper mapHelper = new MapHelper();
        String categoryName =  mapHelper.getCategoryName(activity, serverId);

        TextView type = infoView.findViewById(R.id.map_list_type);

        // The type field is set only when the inflated layout has one.
        if(type != null){
            type.setText(categoryName);
        }

        routingLayout.setOnClickListener(new RoutingClickListener(this, myPreferencesManager));

        // Set icon
        String icon_url = this.info.get("icon_url");

        if(icon_url != null && !icon_url.equals("")){
            com.squareup.picasso.Picasso.with(activity).load(this.info.get("icon_url")).into(icon);
        }else{
            com.squareup.picasso.Picasso.with(activity).load(R.drawable.ic_noimage_small).into(icon);
        }

        // Set title
        Object name = this.info.get("name");

        if(name != null){
            title.setText(name.toString());
        }

        // Set address
        address.setText(this.info.get("latitude") + ", " + this.info.get("longitude"));
    }

    /**
     * Fills the route-day layout for one stop. days is stored and stopIds rebuilt first, so the
     * move and delete listeners act on the current order.
     */
    public void showRouteDay(HashMap<String, String> info, RelativeLayout infoLayout, View mapView, GoogleMap map, SparseArray<HashMap<String, String>> days){
        this.info = info;
        this.days = days;
        loadStopIds();

        show();

        // my_order is the stop's zero-based position and must be numeric, or parseInt throws.
        final int order = Integer.parseInt(this.info.get("my_order"));

        LinearLayout routeFromTo = infoView.findViewById(R.id.route_day_from_to);

        ImageView icon = infoView.findViewById(R.id.route_day_icon);

        final String icon_url = this.info.get("icon_url");

        // With no icon_url, the icon view is hidden instead of showing a placeholder.
        if(icon_url != null && !icon_url.equals("")){
            icon.setVisibility(View.VISIBLE);

            com.squareup.picasso.Picasso.with(activity).load(icon_url).placeholder(R.drawable.ic_noimage_small).into(icon);
        }else{
            icon.setVisibility(View.GONE);
        }

        LinearLayout orderMain = infoView.findViewById(R.id.route_day_order_main);

        ImageView orderUp = infoView.findViewById(R.id.route_day_order_up);
        // The first stop cannot move up and the last cannot move down, so those arrows are made
        // invisible but keep their space.
        if(order == 0){
            orderUp.setVisibility(View.INVISIBLE);
        }else{
            orderUp.setVisibility(View.VISIBLE);
        }
        orderUp.setOnClickListener(new MoveUpClickListener(this, order, mapView, map));

        ImageView orderDown = infoView.findViewById(R.id.route_day_order_down);
        if(order + 1 == this.days.size()){
            orderDown.setVisibility(View.INVISIBLE);
        }else{
            orderDown.setVisibility(View.VISIBLE);
        }
        orderDown.setOnClickListener(new MoveDownClickListener(this, order, mapView, map));

        // A tap on the order badge opens the contact page, and a long press asks to delete the
        // stop.
        orderMain.setOnClickListener(new ContactClickListener(this));

        orderMain.setOnLongClickListener(new StopLongClickListener(this, order, mapView, map));

        TextView orderText = infoView.findViewById(R.id.route_day_order);
        // The addition runs before the string concatenation: at order 2 this shows "3", and the to
        // label below shows "4".
        orderText.setText(order + 1 + "");

        TextView title = infoView.findViewById(R.id.route_day_name);
        title.setText(this.info.get("name"));

        TextView from = infoView.findViewById(R.id.route_day_from);
        from.setText(order + 1 + "");
        TextView to = infoView.findViewById(R.id.route_day_to);
        to.setText(order + 1 + 1 + "");

        TextView distance = infoView.findViewById(R.id.route_day_distance);
        Double curdistance = 0D;

        // A missing or non-numeric distance leaves 0.
        try{
            curdistance = Double.parseDouble(this.info.get("distance"));
        }catch (Exception e){}

        // Keeps at most two decimals: 1234.567 becomes "1234.57" and 0 becomes "0".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        String formattedNumber = decimalFormat.format(curdistance);

        // The distance to the next stop is shown only when there is a next stop; for the last stop
        // the from-to row is hidden.
        if(order + 1 < this.days.size()){
            routeFromTo.setVisibility(View.VISIBLE);

            distance.setText(formattedNumber + " m.");
        }else{
            routeFromTo.setVisibility(View.GONE);
            
            distance.setText("");
        }
    }

    public void show(){
        if(infoView != null) {
            infoView.setVisibility(View.VISIBLE);
        }
    }

}
