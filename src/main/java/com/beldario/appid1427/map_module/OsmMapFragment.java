/*
 * Shows an offline vector map drawn from a downloaded map file, with markers for the host
 * activity's points, a current-location overlay, and routes computed on the device with
 * GraphHopper and drawn as polylines. The host activity is stored in onAttach and the view is
 * inflated in onCreateView. onActivityCreated reads preferences, finds the views and builds the
 * MapView and its tile cache. Each onResume calls reloadMap, which adds the tile, location and
 * marker layers, restores the viewport and redraws stored routes; onPause saves the viewport and
 * removes every layer. Routing runs through GraphLoadTask, RouteWaitThread and RouteCalcTask,
 * which share graphHopper, graphLoading, routeLines, routeResponses and totalDistance.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.graphhopper.GHRequest;
import com.graphhopper.GHResponse;
import com.graphhopper.GraphHopper;
import com.graphhopper.util.PointList;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.DbManager;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.helper.ProgressManager;
import com.beldario.appid1427.helper.TipRightCornerActivity;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.beldario.appid1427.map_module.marker.MarkerIconProvider;
import com.beldario.appid1427.map_module.route.FavoriteRouteMapActivity;
import com.beldario.appid1427.map_module.route.RouteMapActivity;
import com.beldario.appid1427.menu.DownloadButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.mapsforge.core.graphics.Bitmap;
import org.mapsforge.core.graphics.GraphicFactory;
import org.mapsforge.core.graphics.Paint;
import org.mapsforge.core.graphics.Style;
import org.mapsforge.core.model.LatLong;
import org.mapsforge.core.model.Point;
import org.mapsforge.map.android.graphics.AndroidGraphicFactory;
import org.mapsforge.map.android.graphics.AndroidResourceBitmap;
import org.mapsforge.map.android.layer.MyLocationOverlay;
import org.mapsforge.map.android.util.AndroidUtil;
import org.mapsforge.map.android.view.MapView;
import org.mapsforge.map.layer.Layer;
import org.mapsforge.map.layer.Layers;
import org.mapsforge.map.layer.cache.TileCache;
import org.mapsforge.map.layer.overlay.Marker;
import org.mapsforge.map.layer.overlay.Polyline;
import org.mapsforge.map.layer.renderer.TileRendererLayer;
import org.mapsforge.map.model.MapViewPosition;
import org.mapsforge.map.reader.MapDatabase;
import org.mapsforge.map.rendertheme.InternalRenderTheme;
import org.osmdroid.util.GeoPoint;

public class OsmMapFragment extends Fragment {

    private final static String TAG_LOG = "MapOsmForgeFragment";
    BaseMapActivity hostActivity;
    MapView mapView;
    View rootView;
    RelativeLayout mapLayout;
    LinearLayout downloadToolbar, routingInfo;
    TextView routingSizeText;
    MyLocationOverlay locationOverlay;
    public DownloadButton downloadButton;
    ProgressBar downloadProgressBar, routingLoader;
    TextView progressValueText;
    Context context;
    ProgressManager progressManager;
    MyPreferencesManager preferences;
    Bitmap locationBitmap, markerBitmap, selectedBitmap;
    /**
     * Size of the offline map in bytes, read from preferences in onActivityCreated. It stays 0
     * when the value is missing or cannot be parsed.
     */
    float fileSize = 0;
    String mapName, mapUrl;
    boolean stopped = false;
    /**
     * True while GraphLoadTask is building graphHopper or retrying; while it is set, isGraphReady
     * reports false.
     */
    boolean graphLoading;
    /**
     * 1 or 2 once onActivityCreated has run: a user value of 0 is replaced by a value based on the
     * server setting.
     */
    int settingType;
    ImageView routingDeleteIcon;
    GraphHopper graphHopper;
    private TileCache tileCache;
    protected static org.osmdroid.ResourceProxy resourceProxy;
    MarkerIconProvider markerIconProvider;
    /**
     * Markers created by the latest addMarkers call; clearLayers removes exactly these from the
     * map.
     */
    Collection<Layer> markerLayers;
    /**
     * Number of layers present just before the markers were appended, so the markers sit above the
     * tile and location layers.
     */
    int layerCount = 0;
    /**
     * Endpoints of the last requested route, after any out-of-border point was replaced by the map
     * centre, plus the running route length in km.
     */
    double startLatitude, startLongitude, endLatitude, endLongitude, totalDistance = 0;
    /**
     * Every polyline drawn, kept so clearRouteLines can remove them from the map.
     */
    ArrayList<Polyline> routeLines = new ArrayList<>();
    /**
     * Counts graph load attempts across tasks; reset only after a successful load.
     */
    int loadRetries;
    boolean needsReload = false;
    /**
     * Marker currently showing the selected icon, with its data, so PointMarker can restore its
     * normal icon when the user taps elsewhere.
     */
    Marker selectedMarker;
    HashMap<String, String> selectedPointData;
    private TileRendererLayer tileLayer;
    /**
     * Successful route results, replayed by showRouteResults after the layers are rebuilt on
     * resume.
     */
    public ArrayList<GHResponse> routeResponses = new ArrayList<>();
    Logger logger = Helper.getMyLog(BaseMapActivity.class.getName());

    /**
     * Returns the stored map-centre longitude, or 0.0 when the preference is an empty string. It
     * is used for the default centre and as the replacement for a route endpoint outside the map.
     */
    private double getCenterLongitude() {
        String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
        Log.d(TAG_LOG, "centerLongitudeString= " + centerLongitudeString);
        double coordinate=0.0;
        if (!centerLongitudeString.equals("")) {
            coordinate = Double.valueOf(centerLongitudeString);
        }
        return coordinate;
    }

    /**
     * Removes only the marker layers from the last addMarkers call; the tile, location and route
     * layers stay.
     */
    private void clearLayers(){
        if(markerLayers!=null && mapView!=null){
            for(Layer layer:markerLayers){
                mapView.getLayerManager().getLayers().remove(layer);
            }
        }
    }

    /**
     * Marks routing as shown on the host. The tip activity opens only while the stored tip counter
     * is 0.
     */
    private void showOfflineRoutesTip(){
        hostActivity.isRoutingShow=true;
        MyPreferencesManager pref=new MyPreferencesManager(hostActivity);
        int tipTagsShowed= pref.loadIntPreferences("tip_routes_draw_offline");
        if(tipTagsShowed==0) {
            Intent intent= new Intent(this.hostActivity, TipRightCornerActivity.class);
            intent.putExtra("tip_key", 2);
            startActivity(intent);
        }
    }

    /**
     * Keeps the bitmap in markerBitmap so onDestroyView can release it. The vertical offset of
     * minus half the height lifts the icon so its bottom edge sits on the point: a 48 px icon gets
     * offset -24.
     */
    private Marker createMarker(Context context, Drawable drawable, LatLong markerPosition, HashMap pointData) {
        markerBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
        return new PointMarker(this, markerPosition, markerBitmap, 0, -(markerBitmap.getHeight() / 2),context, pointData);
    }

    /**
     * On Honeycomb and later, execute() runs tasks one after another, so the thread-pool executor
     * lets the legs from startRouteCalculation compute in parallel.
     */
    private void calculateRoute(double startLat, double startLon, double endLat, double endLon, boolean hasPointOutsideMap) {
        Log.d(TAG_LOG, "calculating path ..." + startLat + ", " + startLon + "," + endLat + "," + endLon);
        hostActivity.easyTracker.send(MapBuilder.createEvent("map", "vector", "start calc route", null).build());
        RouteCalcTask routeCalcTask= new RouteCalcTask(startLat, startLon, endLat, endLon, hasPointOutsideMap);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            routeCalcTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
        else
            routeCalcTask.execute(new Void[]{});

    }

    /**
     * Lets clearRouteLines hide the route panel from any thread by posting it to the UI thread.
     */
    private class HideRoutingInfoRunnable implements Runnable{

        @Override
        public void run() {
            routingInfo.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the new point id on the host as a string, then rebuilds the markers so the point
     * appears. refreshAllLayers first resets the host, which reloads its data.
     */
    private void setSelectedPointId(int pointId){
        hostActivity.serverId = String.valueOf(pointId);
        refreshAllLayers();
    }

    /**
     * Reaches the map layout and view through the activity's offlineMapFragment, not through this
     * instance, so context must be a BaseMapActivity.
     */
    private void showPointInfo(Context context, HashMap<String, String> clickedPointData){
        ((BaseMapActivity)context).initMap(clickedPointData, ((BaseMapActivity)context).offlineMapFragment.mapLayout, ((BaseMapActivity)context).offlineMapFragment.mapView,null);
    }

    /**
     * Opens the info view for the point, then swaps the marker's icon for the selected icon on
     * Honeycomb and later. The new bitmap's reference count is raised so it is kept while in use.
     * The marker and its data are stored so a later tap elsewhere can restore the icon.
     */
    final void selectMarker(Context context, Marker marker, HashMap<String, String> pointData){
        showPointInfo(context, pointData);
        Drawable drawable = context.getResources().getDrawable(R.drawable.ic_point_selected);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            selectedBitmap=AndroidGraphicFactory.convertToBitmap(drawable);
            selectedBitmap.incrementRefCount();
            marker.setBitmap(selectedBitmap);
        }
        (((BaseMapActivity) context).offlineMapFragment).mapView.getLayerManager().redrawLayers();
        selectedMarker = marker;
        selectedPointData=pointData;
    }

    /**
     * Resets the route panel to its loading state: loader shown, delete icon hidden.
     */
    private class ShowRoutingControlsRunnable implements Runnable{

        @Override
        public void run() {
            routingDeleteIcon.setVisibility(View.GONE);
            routingLoader.setVisibility(View.VISIBLE);
            routingInfo.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends the line to routeLines as well as to the map so clearRouteLines can find and remove
     * it later.
     */
    private void drawRoute(GHResponse ghResponse){
        Log.d(TAG_LOG, "draw calc");
        Polyline routeLine=createRouteLine(ghResponse);
        routeLines.add(routeLines.size(),routeLine);
        this.mapView.getLayerManager().getLayers().add(routeLine);
    }

    /**
     * Does nothing when the graph is not ready. Otherwise it parses both points' coordinates with
     * MapHelper and passes them to requestRoute.
     */
    private void calculateRouteBetween(HashMap<String, String> startPoint, HashMap<String, String> endPoint){
        if(isGraphReady()) {
            MapHelper mapHelper = new MapHelper();
            Log.d(TAG_LOG, "calc start");
            requestRoute(mapHelper.parseLatitude(startPoint), mapHelper.parseLongitude(startPoint),
                    mapHelper.parseLatitude(endPoint), mapHelper.parseLongitude(endPoint));
        }
    }

    /**
     * Stores a tapped location as a user point with a random id, a name built from its coordinates
     * and empty text fields. It then selects the point so it appears with the markers.
     */
    private void saveUserPoint(LatLong tapLatLong){
        DbManager dbManager= new UserTable(context);
        ContentValues values = new ContentValues();
        Random randomGenerator = new Random();
        // nextInt() covers the whole int range, negatives included.
        int pointId = randomGenerator.nextInt();
        values.put("server_id", pointId);
        // The name uses four decimals in the default locale, so latitude 53.904512 and longitude
        // 27.561498 give "53.9045, 27.5615".
        String name=String.format("%.4f", tapLatLong.latitude)+", "+String.format("%.4f", tapLatLong.longitude);
        values.put("name", name);
        values.put("country", "");
        values.put("city", "");
        values.put("address", "");
        values.put("icon_url", "");
        values.put("latitude", tapLatLong.latitude);
        values.put("longitude", tapLatLong.longitude);
        values.put("more_info_url", "");
        values.put("favorite", 0);
        values.put("user_point", 1);
        values.put("description", "");
        dbManager.insert(values);
        dbManager.closeDatabase();
        setSelectedPointId(pointId);
    }

    /**
     * Tests a point against the four stored border preferences. A border that is missing, empty or
     * unparsable counts as 0.
     */
    private boolean isInsideMapBorders(double latitude, double longitude){
        String leftString=preferences.loadStringPreferences("map_border_left");
        String bottomString=preferences.loadStringPreferences("map_border_bottom");
        String rightString=preferences.loadStringPreferences("map_border_right");
        String topString=preferences.loadStringPreferences("map_border_top");

        double borderLeft=0;
        double borderBottom=0;
        double borderRight=0;
        double borderTop=0;

        if(leftString!=null && !leftString.equals("")) {
            try {
                borderLeft = Double.parseDouble(leftString);
            } catch (NumberFormatException e) {
                borderLeft = 0.0;
            }
        }

        if(bottomString!=null && !bottomString.equals("")) {
            try {
                borderBottom = Double.parseDouble(bottomString);
            } catch (NumberFormatException e) {
                borderBottom = 0.0;
            }
        }
        if(rightString!=null && !rightString.equals("")) {
            try {
                borderRight = Double.parseDouble(rightString);
            } catch (NumberFormatException e) {
                borderRight = 0.0;
            }
        }
        if(topString!=null && !topString.equals("")) {
            try {
                borderTop = Double.parseDouble(topString);
            } catch (NumberFormatException e) {
                borderTop = 0.0;
            }
        }

        // All four comparisons are strict, so a point exactly on a border counts as outside. With
        // left 23, right 33, bottom 51, top 56, the point (53.9, 27.5) is inside. If no borders
        // are stored they are all 0, and no longitude can be both above and below 0, so every
        // point is outside.
        return (borderLeft < longitude) && (longitude < borderRight) && (latitude > borderBottom) && (latitude < borderTop);
    }

    /**
     * Builds graphHopper in the background from files on external storage. onPostExecute starts a
     * new load after a failure and clears graphLoading once the loading is done.
     */
    class GraphLoadTask extends LoadTask<Void, Void, Path> {

        final String mode;

        GraphLoadTask(String mode){
            this.mode = mode;
        }

        @Override
        protected Path loadGraphInBackground(Void... notUsed) {
            // Shared with every other load; the retry limit in onPostExecute is checked against
            // this count.
            loadRetries++;

            // Set before graphHopper is replaced so isGraphReady reports not ready while this new
            // instance is still loading.
            graphLoading = true;
            graphHopper = new GraphHopper().forMobile();
            graphHopper.setCHShortcuts("fastest");

            File mapDir;
            // Car mode reads from the mobotex root folder; any other mode reads from the map's own
            // "-gh" subfolder.
            if(mode.equals("car")){
                Log.d(TAG_LOG, "Auto");
                mapDir = new File(Environment.getExternalStorageDirectory(), "/mobotex/");
            }else {
                Log.d(TAG_LOG, "Foot");
                mapDir = new File(Environment.getExternalStorageDirectory(), "/mobotex/" + mapName + "-gh/");
            }
            // Loads from a path made of the chosen folder plus mapName, for example
            // <storage>/mobotex/city-gh/city in foot mode.
            graphHopper.load(new File(mapDir, mapName).getAbsolutePath());

            Log.d(TAG_LOG, "found graph " + graphHopper.getGraph().toString() + ", nodes:" + graphHopper.getGraph().getNodes());
            return null;
        }

        @Override
        protected void onPostExecute(Path path){
            if(hasError()) {
                Log.d(TAG_LOG, "An error happend while creating graph:"
                        + getErrorMessage());
                // A failed load is started again while fewer than 3 attempts have been counted;
                // graphLoading stays set until the retry ends.
                if(loadRetries < 3){
                    loadGraph(mode);
                    return;
                }
            } else {
                Log.d(TAG_LOG, "Finished loading graph.");
                loadRetries = 0;
            }

            // Reached after a success or once the failures have used up the retries; in both cases
            // the loading is over.
            graphLoading = false;
        }
    }

    /**
     * Adds the route length to the running total and shows it. GraphHopper reports distance in
     * metres, so dividing by 100 and then by 10 gives km: 2350 m becomes 2.35 and shows as "2.35
     * km". A response with errors is only logged.
     */
    final void handleRouteResult(GHResponse ghResponse){
        if (!ghResponse.hasErrors()) {
            drawRoute(ghResponse);
            totalDistance = totalDistance+ghResponse.getDistance()/100/10;
            routingSizeText.setText(String.format("%.2f", totalDistance) + " km");
        } else {
            Log.d(TAG_LOG, "calc error:" + ghResponse.getErrors());
        }
    }

    /**
     * The whole route panel acts as the delete control: a tap logs an analytics event and removes
     * all route lines.
     */
    private class DeleteRouteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            hostActivity.easyTracker.send(MapBuilder.createEvent("map", "vector", "delete route", null).build());
            clearRouteLines();
        }
    }

    /**
     * Builds a stroke-only polyline from every point of the response.
     */
    private Polyline createRouteLine(GHResponse ghResponse) {
        Paint paintStroke = AndroidGraphicFactory.INSTANCE.createPaint();
        paintStroke.setStyle(Style.STROKE);
        // Alpha 200 of 255 draws a mostly opaque blue, so the map stays a little visible under the
        // route.
        paintStroke.setColor(android.graphics.Color.argb(200, 0, 0, 255));
        paintStroke.setStrokeWidth(8);

        final Polyline line = new Polyline(paintStroke, AndroidGraphicFactory.INSTANCE);
        // The points are added to the list that getLatLongs returns, and the line is returned
        // without setting them any other way, so this list must be the line's own.
        List<LatLong> geoPoints = line.getLatLongs();


        PointList routePoints = ghResponse.getPoints();
        for (int i=0; i<ghResponse.getPoints().getSize(); i++)
        {
            LatLong latLong = new LatLong(routePoints.getLatitude(i), routePoints.getLongitude(i));
            geoPoints.add(latLong);
        }
        return line;
    }

    /**
     * Does nothing before onAttach has set hostActivity; otherwise it reloads the host's map data
     * and resets its buttons.
     */
    final void resetMapState() {
        if (hostActivity != null) {
            hostActivity.reloadMapData();
            resetActivityState();
        }
    }

    /**
     * Hides the host's buttons and resets sort, location and, on EasyMapActivity only, the extra
     * button, passing 0 to each setup method.
     */
    private void resetActivityState() {
        hostActivity.hideButtons();
        hostActivity.setupSortButton(0);
        hostActivity.setupLocationButton(0);
        if (hostActivity instanceof EasyMapActivity)
            ((EasyMapActivity) hostActivity).setupExtraButton(0);
    }

    /**
     * createInstance must run before any use of AndroidGraphicFactory.INSTANCE in this class. Zoom
     * is limited to levels 7 to 20. The tile cache is created last because it reads the new view's
     * model.
     */
    private void initMapView(){
        AndroidGraphicFactory.createInstance(hostActivity.getApplication());
        mapLayout =(RelativeLayout) rootView.findViewById(R.id.map_osm_fragment_vector_maplayout);
        mapView = new MapView(context);
        mapLayout.addView(mapView);
        mapView.getMapScaleBar().setVisible(true);
        mapView.setBuiltInZoomControls(false);
        mapView.getMapZoomControls().setZoomLevelMin((byte) 7);
        mapView.getMapZoomControls().setZoomLevelMax((byte) 20);
        createTileCache();
    }

    /**
     * Asks the host to refresh mapItems, then builds a marker for each item whose latitude and
     * longitude parse. Items whose coordinates cannot be parsed are skipped.
     */
    private void addMarkers() {
        if (mapView != null && hostActivity !=null) {
            hostActivity.getMapItems();
            if (hostActivity.mapItems != null) {
                markerLayers = new ArrayList<>();
                // Adding markers
                for (int i = 0; i < hostActivity.mapItems.size(); i++) {
                    HashMap<String, String> pointData = hostActivity.mapItems.get(i);
                    double latitude=0,longitude=0;
                    try {
                        latitude = Double.valueOf(pointData.get("latitude"));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    try {
                        longitude = Double.valueOf(pointData.get("longitude"));
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    LatLong markerPosition = new LatLong(latitude, longitude);
                    Drawable drawable = markerIconProvider.getMarkerIcon(pointData);
                    Marker marker=createMarker(context, drawable, markerPosition, pointData);
                    markerLayers.add(marker);
                }
                // With exactly one item, that marker is selected at once so its info is shown
                // without a tap.
                if (hostActivity.mapItems.size() == 1) {
                    selectMarker(hostActivity, (Marker) markerLayers.iterator().next(), hostActivity.mapItems.get(0));
                }
                Layers layers=mapView.getLayerManager().getLayers();
                // Inserting at the current size puts the markers on top of every existing layer.
                layerCount=layers.size();
                layers.addAll(layerCount, markerLayers);
            }
        }
    }

    /**
     * Resets the distance and takes every drawn line off the map. It also drops the stored
     * responses, so a later resume replays none.
     */
    final void clearRouteLines(){
        totalDistance =0;
        for(int i = 0; i< routeLines.size(); i++) {
            Polyline polyline = routeLines.get(i);
            if (polyline!= null && mapView!=null) {
                this.mapView.getLayerManager().getLayers().remove(polyline);
            }
        }
        if (routingInfo!=null) {
            // Goes through runOnUiThread because this method may be called off the UI thread.
            hostActivity.runOnUiThread(new HideRoutingInfoRunnable());
        }
        routeResponses.clear();
    }

    /**
     * Runs from onDestroyView after the cache was created in initMapView.
     */
    private void destroyTileCache() {
        this.tileCache.destroy();
    }

    /**
     * Points to the rendering file inside the map's "-gh" folder: for mapName "city" this is
     * <storage>/mobotex/city-gh/city.map.
     */
    private File getMapFile() {
        String mapPath = Environment.getExternalStorageDirectory() + "/mobotex/" + mapName + "-gh/";
        return new File(mapPath, mapName+".map");
    }

    /**
     * Replays every stored response after resume: each call redraws the line and adds its length
     * to totalDistance again, which onPause resets to 0 so the total is not counted twice.
     */
    private void showRouteResults(){
        for (int i = 0; i< routeResponses.size(); i++) {
            routingInfo.setVisibility(View.VISIBLE);
            routingDeleteIcon.setVisibility(View.VISIBLE);
            routingLoader.setVisibility(View.GONE);
            handleRouteResult(routeResponses.get(i));
        }
    }

    /**
     * Waits on a background thread for the graph load that startRouteCalculation begins, then
     * routes one leg.
     */
    private class RouteWaitThread extends Thread {
        int attempts;
        final HashMap startPoint;
        final HashMap endPoint;

        RouteWaitThread(HashMap startPoint, HashMap endPoint){
            attempts = 0;
            this.startPoint=startPoint;
            this.endPoint=endPoint;
        }

        /**
         * Polls once a second for up to 7 checks, about 7 seconds, then gives up waiting.
         * calculateRouteBetween checks again and routes nothing if the graph is still not ready.
         */
        public void run() {
            while (true) {
                if(!isGraphReady())
                    if(attempts < 7) {
                        try {
                            sleep(1000);
                        } catch(InterruptedException ex) {
                            // An interrupt ends the thread without routing this leg.
                            return;
                        }
                        attempts++;
                    } else
                        break;
                else
                    break;
            }

            calculateRouteBetween(startPoint, endPoint);
        }
    }

    /**
     * Routes each consecutive pair of map items. For example, 3 items give 2 segments (1→2 and
     * 2→3), each with its own wait thread on the one graph load. The last item has no successor and
     * starts nothing.
     */
    private void startRouteCalculation(){
        if ((hostActivity instanceof RouteMapActivity) && hostActivity.mapItems!=null){
            // Removes any earlier route and resets the distance before the new legs are added.
            clearRouteLines();
            routingDeleteIcon.setVisibility(View.GONE);
            routingLoader.setVisibility(View.VISIBLE);
            routingInfo.setVisibility(View.VISIBLE);
            // one load for all legs: a later load would replace the graph while a leg routes on it
            graphHopper = null;
            loadGraph("foot");
            for(int i = 0; i< hostActivity.mapItems.size(); i++) {
                HashMap<String, String> startPoint = hostActivity.mapItems.get(i);
                HashMap<String, String> endPoint=null;
                if(i+1 < hostActivity.mapItems.size()) {
                    endPoint = hostActivity.mapItems.get(i+1);
                }
                if(startPoint!=null && endPoint!=null) {
                    new RouteWaitThread(startPoint, endPoint).start();
                }
            }
        }
    }

    /**
     * Zooms two levels past the host's border zoom, for example 9 when that zoom is 7, and centres
     * on the stored centre.
     */
    private void setDefaultCenter() {
        Log.d(TAG_LOG, "setDefaultCenter");
        byte defaultZoom = (byte)(hostActivity.computeBorderZoom() + 2);
        mapView.getModel().mapViewPosition.setZoomLevel(defaultZoom);
        mapView.getModel().mapViewPosition.setCenter(new LatLong(getCenterLatitude(), getCenterLongitude()));
    }

    private double getCenterLatitude() {
        String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
        Log.d(TAG_LOG, "centerLatitudeString= " + centerLatitudeString);

        double coordinate=0.0;
        if (!centerLatitudeString.equals("")) {
            coordinate = Double.valueOf(centerLatitudeString);
        }
        return coordinate;
    }

    /**
     * Uses the overlay's last fix; when there is no overlay or no fix yet, it only shows a toast.
     */
    public void centerOnMyLocation() {
        if (locationOverlay != null && locationOverlay.getLastLocation() != null) {
            mapView.getModel().mapViewPosition.setCenter(new LatLong(locationOverlay.getLastLocation().getLatitude() , locationOverlay.getLastLocation().getLongitude()));
        } else {
            Toast.makeText(context, getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each endpoint outside the stored borders is moved to the stored map centre, and the flag
     * makes RouteCalcTask show a warning.
     */
    public void requestRoute(double startLatitude, double startLongitude, double endLatitude, double endLongitude){
        boolean hasPointOutsideMap=false;
        if(!isInsideMapBorders(startLatitude, startLongitude)){
            startLatitude = getCenterLatitude();
            startLongitude = getCenterLongitude();
            hasPointOutsideMap=true;
        }
        if(!isInsideMapBorders(endLatitude, endLongitude)){
            endLatitude = getCenterLatitude();
            endLongitude = getCenterLongitude();
            hasPointOutsideMap=true;
        }
        // Kept so centerOnRoutePoint can frame the last route.
        this.startLatitude=startLatitude;
        this.startLongitude=startLongitude;
        this.endLatitude=endLatitude;
        this.endLongitude=endLongitude;
        calculateRoute(startLatitude, startLongitude, endLatitude, endLongitude, hasPointOutsideMap);
    }

    /**
     * Each call starts a new task, which replaces graphHopper when it runs.
     */
    public void loadGraph(final String mode){
        new GraphLoadTask(mode).execute();
    }

    /**
     * Only RouteMapActivity has a total to show; the view is made visible even when the host's
     * distance is null and no text is set.
     */
    public void updateDistanceView(){
        if (hostActivity instanceof RouteMapActivity) {
            TextView distanceView= (TextView)rootView.findViewById(R.id.map_osm_fragment_vector_route_distance);
            distanceView.setVisibility(View.VISIBLE);
            String distance=((RouteMapActivity)hostActivity).getTotalDistance();
            if(distance!=null) {
                distanceView.setText(distance+" km.");
            }
        }
    }

    /**
     * Removes the old route, puts the panel into its loading state on the UI thread, then routes
     * between the new points.
     */
    public void restartRoute(double startLatitude, double startLongitude, double endLatitude, double endLongitude){
        clearRouteLines();
        hostActivity.runOnUiThread(new ShowRoutingControlsRunnable());
        requestRoute(startLatitude, startLongitude, endLatitude, endLongitude);
    }

    /**
     * Builds the layers, then centres on the default position rather than the saved one.
     */
    public void refresh(){
        createLayers();
        setDefaultCenter();
    }

    /**
     * Adds the tile layer only when a map name is set and its file exists and opens; otherwise the
     * map stays empty unless an earlier call has already set tileLayer.
     */
    void createLayers() {
        Log.d(TAG_LOG, "createLayers");

        mapView.setClickable(true);

        File mapFile = getMapFile();

        // With a usable file, the map is shown and the download toolbar is hidden.
        if (!mapName.equals("") && mapFile.exists()) {
            Log.d(TAG_LOG,"Файл создан");
            mapView.setVisibility(View.VISIBLE);
            downloadToolbar.setVisibility(View.GONE);
            // tile renderer layer using internal render theme
            this.tileLayer = new RouteTileLayer(this.tileCache, this.mapView.getModel().mapViewPosition, false, true, AndroidGraphicFactory.INSTANCE);
            MapDatabase mapDatabase = new MapDatabase();
            // The file is opened here only to check that it can be read, then closed. The renderer
            // is given the file itself through setMapFile.
            if (!mapDatabase.openFile(mapFile).isSuccess()) {
                return;
            }
            mapDatabase.closeFile();
            this.tileLayer.setMapFile(mapFile);
        }
        // tileLayer keeps its value between calls, so a layer built earlier is added again even
        // when this call found no file.
        if (this.tileLayer != null) {
            this.tileLayer.setXmlRenderTheme(InternalRenderTheme.OSMARENDER);
            // add the layer to the mapview
            this.mapView.getLayerManager().getLayers().add(this.tileLayer);
            // Create current location icon
            Drawable drawable = getResources().getDrawable(R.drawable.ic_current_position);
            try{
                locationBitmap = AndroidGraphicFactory.convertToBitmap(drawable);
                // The extra reference is released in onDestroyView.
                locationBitmap.incrementRefCount();
                locationOverlay = new MyLocationOverlay(context,this.mapView.getModel().mapViewPosition, locationBitmap);
                locationOverlay.setSnapToLocationEnabled(false);
                mapView.getLayerManager().getLayers().add(this.locationOverlay);
                if (locationOverlay != null) {
                    // Both false settings keep the view from following or jumping to the location
                    // fix.
                    locationOverlay.enableMyLocation(false);
                }
            } catch (IllegalArgumentException e) {
                logger.log(Level.SEVERE, "IllegalArgumentException", e);
            }

            // Markers are added after the tile and location layers so they draw on top.
            addMarkers();
        }
    }

    /**
     * Ready only when a hopper exists and no load is running. startRouteCalculation sets
     * graphHopper to null before loading, so waiting legs see not ready until that load ends.
     */
    public boolean isGraphReady(){
        if (graphHopper != null && !graphLoading)
            return true;

        Log.d(TAG_LOG, "Prepare finished but hopper not ready. " +
                "This happens when there was an error while loading the files");
        return false;
    }

    /**
     * Stops location updates, then removes every layer and calls onDestroy on it. The next
     * reloadMap builds the layers again.
     */
    protected void clearMapLayers() {

		if (this.locationOverlay != null)
			locationOverlay.disableMyLocation();

		if (this.mapView != null) {
			 for (Layer layer : this.mapView.getLayerManager().getLayers()) {
                 this.mapView.getLayerManager().getLayers().remove(layer);
				 layer.onDestroy();
			 }
		}
	}

	/**
	 * The host must be a BaseMapActivity, because many methods here call its members.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		hostActivity = (BaseMapActivity) activity;
        markerIconProvider=new MarkerIconProvider(activity);
	}

    /**
     * The cache, named "mapcache", is sized from the view's tile size and overdraw factor with a
     * screen ratio of 1.
     */
    protected void createTileCache() {
        this.tileCache = AndroidUtil.createTileCache(this.context, "mapcache",
                this.mapView.getModel().displayModel.getTileSize(), 1f,
                this.mapView.getModel().frameBufferModel.getOverdrawFactor());
    }

    /**
     * Runs on each resume: rebuilds the layers that onPause removed, restores the viewport, then
     * redraws the stored routes.
     */
    protected void reloadMap() {
        createLayers();

        if (locationOverlay!= null)
            locationOverlay.enableMyLocation(false);
        restoreMapPosition();
        showRouteResults();
    }

    /**
     * Only when the fragment is visible: restarts the progress display and turns the button into a
     * cancel button.
     */
    public void reloadProgressButton() {
		if(isVisible()) {
            progressManager.startProgress(downloadProgressBar, progressValueText, downloadButton, 0);
            downloadButton.setType("cancel", 0);
        }
    }

	/**
	 * Reads the map's URL, size and name from preferences, finds the views, then builds the map
	 * view. rootView must already be inflated by onCreateView.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        Log.d(TAG_LOG, "onActivityCreated");

		context = this.getActivity();

		preferences = new MyPreferencesManager(context);

		mapUrl = preferences.loadStringPreferences("offline_map_url");
		// Points the URL at the second file version, for example "city.zip" becomes "city-v2.zip".
		mapUrl = mapUrl.replace(".zip", "-v2.zip");
        String fileSizeString =  preferences.loadStringPreferences("offline_map_file_size_v2");
        if (fileSizeString != null && !fileSizeString.equals("")) {
            try {
                fileSize = Float.parseFloat(fileSizeString);
            } catch(NumberFormatException e) {
                fileSize = 0;
            }
        }
        routingDeleteIcon=(ImageView)rootView.findViewById(R.id.map_osm_fragment_vector_routing_delete_icon);
        routingLoader= (ProgressBar)rootView.findViewById(R.id.map_osm_fragment_vector_routing_loader);

		TextView text = (TextView) rootView.findViewById(R.id.map_osm_fragment_vector_size);
		// Bytes are divided by 1048576 (2^20): 52428800 bytes show as "50.00 Mb".
		text.setText(String.format("%.2f", fileSize / 1048576f) + " Mb");

		// The stored archive name without ".zip" gives the folder and file names used by
		// getMapFile and GraphLoadTask.
		mapName = preferences.loadStringPreferences("offline_map_name").replace(".zip", "");

		((TextView)rootView.findViewById(R.id.license_text)).setMovementMethod(LinkMovementMethod.getInstance());

		downloadToolbar = (LinearLayout) rootView.findViewById(R.id.map_osm_fragment_vector_download_toolbar);

		settingType =  preferences.loadIntPreferences("map_setting_type_user");

		// A user setting of 0 means the user has not chosen: a server setting of 0 gives type 1
		// and any other server value gives type 2.
		if (settingType == 0) {
            if (preferences.loadIntPreferences("map_setting_type_server") == 0) {
                settingType = 1;
            } else {
                settingType = 2;
            }
		}
	downloadProgressBar = (ProgressBar)rootView.findViewById(R.id.map_osm_fragment_vector_progressbar);
	progressValueText=(TextView)rootView.findViewById(R.id.map_osm_fragment_vector_progress_value);
	downloadButton = (DownloadButton) rootView.findViewById(R.id.map_osm_fragment_vector_download);
    ColorsManager colorsManager=new ColorsManager(context);
    downloadButton.setBackGround(colorsManager.getTitleColor());
    routingInfo=(LinearLayout)rootView.findViewById(R.id.map_osm_fragment_vector_routing_info);
    routingInfo.setOnClickListener(new DeleteRouteClickListener());
    routingSizeText=(TextView)rootView.findViewById(R.id.map_osm_fragment_vector_routing_size);
	// initMapView needs rootView, context and hostActivity, so it runs after they are set.
	initMapView();

    resetActivityState();

    progressManager=new ProgressManager(this.hostActivity,preferences);
  }

  /**
   * Saves centre and zoom so restoreMapPosition can return to them; the coordinates are stored as
   * floats.
   */
  protected void saveMapPosition() {
		Log.d(TAG_LOG,"last_latitude "+(float)mapView.getModel().mapViewPosition.getCenter().latitude);
		Log.d(TAG_LOG,"last_longitude "+(float)mapView.getModel().mapViewPosition.getCenter().longitude);
		Log.d(TAG_LOG,"last_zoom "+(int)mapView.getModel().mapViewPosition.getZoomLevel());
		preferences.saveFloatPreferences("last_latitude", (float) (mapView.getModel().mapViewPosition.getCenter().latitude));
		preferences.saveFloatPreferences("last_longitude", (float) (mapView.getModel().mapViewPosition.getCenter().longitude));
		preferences.saveIntPreferences("last_zoom", mapView.getModel().mapViewPosition.getZoomLevel());
	}

	/**
	 * Resets the download button and progress to 0%, gives the button the map's "-gh" folder as
	 * its target, and hides the map while downloading.
	 */
	protected void startDownload(){
        Log.d(TAG_LOG, "readyToDownload");
        downloadButton.setType("startDownload", 0);
        downloadProgressBar.setProgress(0);
        progressValueText.setText("0%");
        File mapsDir = new File(Environment.getExternalStorageDirectory() + "/mobotex/" + mapName+"-gh/");

        downloadButton.setClickAction(this.hostActivity, this,
                mapsDir, hostActivity.easyTracker,true);

        if (mapView != null) {
            mapView.setVisibility(View.GONE);
        }

    }

	/**
	 * Picks the viewport in order of priority. A saved position wins first on
	 * FavoriteRouteMapActivity. Otherwise: a pending centre request with items, then a saved
	 * position, then the items, and finally the default centre.
	 */
	protected void restoreMapPosition() {
		double lat = preferences.loadFloatPreferences("last_latitude");
		double lng = preferences.loadFloatPreferences("last_longitude");
		int zoom = preferences.loadIntPreferences("last_zoom");

		if (hostActivity instanceof FavoriteRouteMapActivity){
			Log.d(TAG_LOG,"Set map center = " + lat+", "+lng);
			// A value of 0 in any of the three counts as nothing saved.
			if(lat!=0 && lng!=0 && zoom!=0){
				mapView.getModel().mapViewPosition.setCenter (new LatLong(lat, lng));
				mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
				return;
			}
		}

		// The flag is cleared so centring on the items happens only once; later resumes use the
		// saved position.
		if (hostActivity.needMapCenter && hostActivity.mapItems != null && hostActivity.mapItems.size() > 0) {
			hostActivity.needMapCenter = false;
			centerOnFirstPoint();
		} else if (lat != 0 && lng != 0 && zoom != 0) {
			mapView.getModel().mapViewPosition.setCenter (new LatLong(lat, lng));
			mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
		} else if (hostActivity.mapItems != null && hostActivity.mapItems.size() > 0) {
			centerOnFirstPoint();
		} else {
            setDefaultCenter();
		}
	}

	/**
	 * The host returns a GeoPoint whose altitude carries the zoom level to use.
	 */
	public void centerOnRoutePoint(){
		GeoPoint computedMapCentreZoom = hostActivity.getMapCenter(startLatitude, startLongitude, endLatitude, endLongitude);
		double latitude = computedMapCentreZoom.getLatitude();
		double longitude = computedMapCentreZoom.getLongitude();
		mapView.getModel().mapViewPosition.setCenter(new LatLong(latitude, longitude));
		int zoom=computedMapCentreZoom.getAltitude();
		mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
	}

	/**
	 * The centre is computed before the check; with no items or no map view the default centre is
	 * used instead.
	 */
	public void centerOnFirstPoint() {
		GeoPoint computedMapCentreZoom = hostActivity.computeMarkersCenter();
		if (hostActivity.mapItems != null && hostActivity.mapItems.size() != 0 && mapView != null) {
			double latitude = computedMapCentreZoom.getLatitude();
			double longitude = computedMapCentreZoom.getLongitude();
			mapView.getModel().mapViewPosition.setCenter (new LatLong(latitude, longitude));
			int zoom=computedMapCentreZoom.getAltitude();
            mapView.getModel().mapViewPosition.setZoomLevel((byte) zoom);
		} else {
			setDefaultCenter();
		}
	}

	/**
	 * Resets the host state, then swaps the old marker layers for new ones built from the reloaded
	 * items.
	 */
	public void refreshAllLayers(){
		resetMapState();
        clearLayers();
        addMarkers();
	}

    /**
     * The route menu item exists only for RouteMapActivity, so startRouteCalculation is reachable
     * only there.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (hostActivity instanceof RouteMapActivity)
            inflater.inflate(R.menu.map_guide_calc_route, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Logs an analytics event and enables the options menu, then inflates the layout. It also
     * shows the route tip on RouteMapActivity and asks the host to show its buy dialog.
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG_LOG,"onCreateView");
        hostActivity.easyTracker.send(MapBuilder.createEvent("map", "vector", "loads", null).build());

        setHasOptionsMenu(true);

        // A view kept from an earlier call is detached from its old parent first.
        if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		}
		try {
			rootView = inflater.inflate(R.layout.map_osm_fragment_vector,container, false);
		} catch (InflateException e) {
			// keeps the previous view, if any
		}

		// Only when inflation failed and no earlier view exists does the host restart the app.
		if (rootView == null) {
			hostActivity.restartApp();
		}

        if (hostActivity instanceof RouteMapActivity){
            showOfflineRoutesTip();
        }
        hostActivity.showBuyDialog();

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        Log.d(TAG_LOG, "onDestroy");
	}

	/**
	 * Releases what the view held: the route lines, the extra bitmap references, the tile cache
	 * and the map view. mapView is set to null afterwards, so nothing may use it until the view is
	 * built again.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.d(TAG_LOG,"onDestroyView");

        clearRouteLines();

        if (locationBitmap != null)
            locationBitmap.decrementRefCount();
        if (markerBitmap != null)
            markerBitmap.decrementRefCount();
        if (selectedBitmap != null)
            selectedBitmap.decrementRefCount();
		destroyTileCache();
        mapView.destroy();
        AndroidResourceBitmap.clearResourceBitmaps();
        mapView = null;
        resourceProxy = null;
        locationOverlay = null;
        routeResponses.clear();
	}

	/**
	 * Only the route item is handled here; all other items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean res;
		switch (item.getItemId()) {
			case R.id.map_guide_calc_route:
				startRouteCalculation();
                res= true;
                break;

			default:
				res= super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Hides the route panel and stops location updates. It saves the viewport before tearing the
	 * layers down and stops progress updates.
	 */
	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG_LOG, "onPause");
        routingInfo.setVisibility(View.GONE);
        if (locationOverlay != null)
            locationOverlay.disableMyLocation();
        saveMapPosition();
        clearMapLayers();
        resetMapState();
        // Reset so the replay in onResume starts counting from zero.
        totalDistance =0;
        progressManager.stopProgress();
	}

	/**
	 * Refreshes the host's offline status before reloadMap so the layers reflect any newly
	 * available map. The buy dialog shows again only when needsReload is set, and the host is then
	 * asked to unzip the offline map.
	 */
	@Override
	public void onResume() {
        Log.d(TAG_LOG, "onResume");
        super.onResume();
        hostActivity.updateOfflineStatus();
        reloadMap();
        progressManager.startProgress(downloadProgressBar, progressValueText, downloadButton,0);
        if(needsReload)
            hostActivity.showBuyDialog();
        hostActivity.unzipOfflineMap();
	}

	@Override
	public void onStart() {
		super.onStart();
        Log.d(TAG_LOG, "onStart");
        stopped=false;
    }

	@Override
	public void onStop() {
		super.onStop();
		Log.d(TAG_LOG, "onStop");
		stopped=true;
	}

    /**
     * Tile layer that turns a long press into a saved user point.
     */
    private class RouteTileLayer extends TileRendererLayer {

        RouteTileLayer(TileCache tileCache, MapViewPosition mapViewPosition, boolean isTransparent, boolean renderLabels, GraphicFactory graphicFactory) {
            super(tileCache, mapViewPosition, isTransparent, renderLabels, graphicFactory);
        }

        @Override
        public boolean onLongPress(LatLong tapLatLong, Point thisXY, Point tapXY) {
            // Only EasyMapActivity and MapActivity hosts save the point.
            if(hostActivity instanceof EasyMapActivity || hostActivity instanceof MapActivity) {
                saveUserPoint(tapLatLong);
            }
            // Returns false, so the long press is not reported as handled by this layer.
            return false;
        }
    }

    /**
     * Computes one route leg off the UI thread and shows its result or an error.
     */
    private class RouteCalcTask extends AsyncTask<Void, Void, GHResponse> {
        final double startLat;
        final double startLon;
        final double endLat;
        final double endLon;
        /**
         * 0 means no failure was recorded, 1 an IllegalStateException, and 2 any other runtime
         * exception; onPostExecute picks the message from it.
         */
        int error=0;
        final boolean hasPointOutsideMap;

        RouteCalcTask(double startLat, double startLon, double endLat, double endLon, boolean hasPointOutsideMap) {
            this.startLat=startLat;
            this.startLon=startLon;
            this.endLat=endLat;
            this.endLon=endLon;
            this.hasPointOutsideMap=hasPointOutsideMap;
        }

        protected GHResponse doInBackground(Void... v) {
            GHResponse resp = null;
            // When the start latitude or longitude is exactly 0, no routing happens and null is
            // returned with error 0.
            if(startLat !=0 && startLon!=0) {
                try {
                    // Bidirectional Dijkstra is used, and turn instructions are skipped because
                    // only the points are drawn.
                    GHRequest request = new GHRequest(startLat, startLon, endLat, endLon)
                            .setAlgorithm("dijkstrabi").putHint("instructions", false).
                                    putHint("douglas.minprecision", 1);
                    resp = graphHopper.route(request);
                } catch (IllegalStateException e) {
                    logger.log(Level.SEVERE, "IllegalStateException", e);
                    error = 1;
                }catch (NullPointerException e){
                    logger.log(Level.SEVERE, "NullPointerException", e);
                    error = 2;
                }catch (RuntimeException e){
                    logger.log(Level.SEVERE, "RuntimeException", e);
                    error = 2;
                }
            }
            return resp;
        }

        /**
         * Warns first when an endpoint was moved to the map centre, then handles success or
         * failure.
         */
        protected void onPostExecute(GHResponse ghResponse) {
            if(hasPointOutsideMap) {
                Toast.makeText(hostActivity,getString(R.string.location_outside_the_map),
                        Toast.LENGTH_LONG).show();
            }
            if(ghResponse!=null && ghResponse.isFound()) {
                Log.d(TAG_LOG, "calc success");
                hostActivity.easyTracker.send(MapBuilder.createEvent("map", "vector", "end calc route success", null).build());
                // The map centres on the leg's end point, and the response is stored for replay on
                // resume.
                mapView.getModel().mapViewPosition.setCenter(new LatLong(endLat, endLon));
                routeResponses.add(routeResponses.size(), ghResponse);
                routingInfo.setVisibility(View.VISIBLE);
                routingDeleteIcon.setVisibility(View.VISIBLE);
                routingLoader.setVisibility(View.GONE);
                handleRouteResult(ghResponse);
            } else {
                hostActivity.easyTracker.send(MapBuilder.createEvent("map", "vector", "end calc route with error", null).build());
                // With error 0 (start at 0 or no route found), no toast is shown and the panel is
                // left as it is.
                if (error == 1) {
                    Toast.makeText(hostActivity, getString(R.string.routing_map_not_found), Toast.LENGTH_SHORT).show();
                    clearRouteLines();
                } else if (error == 2) {
                    Toast.makeText(hostActivity, getString(R.string.routing_route_not_found), Toast.LENGTH_SHORT).show();
                    clearRouteLines();
                }
            }
        }
    }
}
