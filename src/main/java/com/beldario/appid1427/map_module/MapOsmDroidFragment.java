package com.beldario.appid1427.map_module;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.DownloadHelper;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.map_module.marker.MarkerIconProvider;
import com.beldario.appid1427.map_module.route.RouteMapActivity;
import com.beldario.appid1427.menu.DownloadButton;
import com.google.analytics.tracking.android.MapBuilder;

import java.io.File;
import java.util.HashMap;
import java.util.logging.Logger;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IArchiveFile;
import org.osmdroid.tileprovider.modules.MBTilesFileArchive;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileModuleProviderBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

/**
 * Displays raster map.
 */
public class MapOsmDroidFragment extends Fragment {

    /**
     * Helper to simplify work with map settings
     */
    MyPreferencesManager preferences;


    /**
     * Reference to the parent activity for hold map items  and provide some functionality.
     */
    BaseMapActivity mapActivity;



    /**
     * Created anew by each initMap call and set to null in onDestroy, which is why
     * addMarkersToMap, refreshMarkers and zoomToMarkers check it for null.
     */
    protected MapView mapView;

    /**
     * Resource proxy used by the map view
     */
    protected ResourceProxy resourceProxy;

    /**
     * Shows the user's location on the map
     */
    protected MyLocationNewOverlay myLocationOverlay;

    /**
     * url from where the offline map is downloaded
     */
    String downloadUrl;

    /**
     * file name for save downloaded from server map
     */
    String mapFileName;


    /**
     * Logger for this class.
     */
    Logger logger = Helper.getMyLog(MapOsmDroidFragment.class.getName());

    /**
     * Root view of the fragment, reused when the view is created again.
     */
    View rootView;


    /**
     * Download progress from 0 to 100; updateDownloadState only ever sets it to one of the two
     * ends.
     */
    ProgressBar progressBar;
    /**
     * Activity context, to initialize map-based elements.
     */
    Context context;

    /**
     * Controls state of file downloading
     */
    public DownloadButton downloadButton;


    /**
     * Shows current value of file downloading
     */
    TextView progressText;


    /**
     * Shows window to offer user buy functionality
     */
    LinearLayout buyWindow;

    /**
     * Button to achieve buy functionality
     */
    Button buyButton;

    /**
     * Layout for map
     */
    RelativeLayout mapLayout;


    /**
     * Maximum zoom level of the map, 17 by default.
     */
    int maxZoom = 17;

    /**
     * Selected map type.
     * 1-raster, 2 - vector
     */
    int mapSettingType;

    /**
     * Provide different icons corresponding markers category
     */
    MarkerIconProvider iconProvider;


    /**
     * Currently selected marker
     */
    public MarkerOverlay selectedMarker;

    /**
     * File size that should be downloaded.
     */
    long fileSize=0;

    /**
     * Perform all work about file downloading
     */
    public DownloadHelper downloadHelper;

    /**
     * Layout with controls for file downloading and service buttons
     */
    LinearLayout downloadToolbar;


    /**
     * Display download progress
     */
    Thread progressThread;


    /**
     * Receive downloading broadcasts
     */
    BroadcastReceiver downloadReceiver;




    /**
     * Remove listener from map view.
     * Helps to make correct methods deletion in different API versions.
     * @param listener listener to remove
     */
    @TargetApi (Build.VERSION_CODES.JELLY_BEAN)
    final void removeLayoutListener(ViewTreeObserver.OnGlobalLayoutListener listener) {
        // Before Jelly Bean only the older removeGlobalOnLayoutListener name exists, so calling
        // the newer one there would fail at runtime.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(listener);

        } else {
            mapView.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        }
    }



    /**
     * Init map view with preferred parameters.
     *
     */
    final void initMap() {

        // Needs rootView, buyWindow and downloadToolbar found first. Each call adds a new map view
        // to mapLayout, so a caller must remove the old one first, as DownloadReceiver does.
        mapLayout=(RelativeLayout)rootView.findViewById(R.id.map_osm_fragment_raster_maplayout);
        MapView.LayoutParams params=new MapView.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT,
                android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, null, 0, 0, 0);



        // maxZoom is passed here, so it must already hold the scale read from preferences.
        XYTileSource tileSource = new XYTileSource("mbtiles", ResourceProxy.string.offline_mode,1, maxZoom, 256, ".png",
                new String[] {"http://example.org/"});




        resourceProxy= new DefaultResourceProxyImpl(context.getApplicationContext());

        SimpleRegisterReceiver registerReceiver = new SimpleRegisterReceiver(getActivity());

        Log.d("MapOsmDroidFragment", "mapFileName= " + mapFileName);


        // Same path as in updateDownloadState; both must agree or a downloaded map is never found.
        File file = new File(Environment.getExternalStorageDirectory()+"/mobotex/"+ mapFileName);




        // An empty name, a missing file or a file shorter than fileSize counts as not downloaded.
        // With fileSize 0, any existing file passes the size test. The toolbar stays hidden while
        // the buy window is shown.
        if (mapFileName.equals("") || !file.exists()||file.length()<fileSize) {


            mapView = new MapView(context, 256, resourceProxy, null);
            if (buyWindow.getVisibility() != View.VISIBLE)
                downloadToolbar.setVisibility(View.VISIBLE);
        } else {

            downloadToolbar.setVisibility(View.GONE);

            IArchiveFile[] modules = new IArchiveFile[] { MBTilesFileArchive.getDatabaseFileArchive(file) };

            MapTileFileArchiveProvider tileModuleProvider = new MapTileFileArchiveProvider(registerReceiver, tileSource, modules);
            MapTileProviderArray tileProvider = new MapTileProviderArray(tileSource, null, new MapTileModuleProviderBase[] { tileModuleProvider });


            // The resource proxy goes first and the local tile provider second.
            mapView = new MapView(context, 256, resourceProxy, tileProvider);

        }

        // The map is added before bringToFront so that the buy window is drawn above it.
        mapLayout.addView(mapView, params);
        buyWindow.bringToFront();

        // Network tile loading is turned off. The size label shows bytes as MB with two decimals,
        // e.g. 52428800 bytes as 50.00 Mb.
        mapView.setUseDataConnection(false);
        mapView.setTileSource(TileSourceFactory.MAPNIK);
        ((TextView)rootView.findViewById(R.id.map_osm_fragment_raster_size)).setText(String.format("%.2f",Float.valueOf(fileSize)/(1024*1024.0f))+" Mb");




        // Created after mapView because it takes the view. onResume calls enableMyLocation() and
        // onPause calls disableMyLocation() on it, as this method does after adding it.
        myLocationOverlay =new MyLocationNewOverlay(context,new GpsMyLocationProvider(context),mapView);

        mapView.getOverlays().add(this.myLocationOverlay);
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(true);
        this.myLocationOverlay.enableMyLocation();


    }


    /**
     * Construct map with preferred center.
     *
     *
     */
    final void centerMap() {

        double centerLatitude;
        double centerLongitude;

       // A missing preference falls back to zoom 12 and a centre of 0,0.
       int mapZoom;
        // set default values
        if (!preferences.loadStringPreferences("map_zoom").equals(""))
            mapZoom = Integer.valueOf(preferences.loadStringPreferences("map_zoom"));
        else
            mapZoom=12;

        mapView.getController().setZoom(mapZoom);
        // Keeps the view limit equal to the maximum zoom of the tile source built in initMap.
        mapView.setMaxZoomLevel(maxZoom);

        String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
        Log.d("MapOsmDroidFragment", "centerLatitudeString= " + centerLatitudeString);
        if(!centerLatitudeString.equals(""))
            centerLatitude=  Double.valueOf(centerLatitudeString  );
        else
            centerLatitude=0;

        String centerLongitudeString =   preferences.loadStringPreferences("longitude_center");
        Log.d("MapOsmDroidFragment", "centerLongitudeString= " + centerLongitudeString);
        if(!centerLongitudeString.equals(""))
            centerLongitude= Double.valueOf(centerLongitudeString);
        else
            centerLongitude=0;

        org.osmdroid.util.GeoPoint point = new org.osmdroid.util.GeoPoint(centerLatitude, centerLongitude);

        Log.d("MapOsmDroidFragment","centerLatitude= "+centerLatitude);
        Log.d("MapOsmDroidFragment","centerLongitude= "+centerLongitude);

        mapView.getController().setCenter(point);

    }









    /**
     * Add new point on the map.
     * @param mapItem item data with its coordinates
     * @param isSelected show different icon
     */
    protected MarkerOverlay createMarker(HashMap<String, String> mapItem,boolean isSelected) {
        // The item needs numeric "latitude" and "longitude" strings. A missing key passes null to
        // Double.valueOf, which throws.
        double currentLatitude= Double.valueOf(mapItem.get("latitude"));
        double currentLongitude= Double.valueOf(mapItem.get("longitude"));


        org.osmdroid.util.GeoPoint item = new org.osmdroid.util.GeoPoint(currentLatitude, currentLongitude);
        MarkerOverlay marker = new MarkerOverlay(mapView, mapItem, this);


        marker.setPosition(item);

        // Anchored at the horizontal centre and the bottom, so the icon's tip sits on the point.
        marker.setAnchor(0.5f,1);

        // A selected marker gets the fixed highlight icon; the others get the icon for their
        // category.
        if(isSelected)
            marker.setIcon(context.getResources().getDrawable(R.drawable.ic_point_selected_osm_droid));
        else
            marker.setIcon(iconProvider.getMarkerIcon(mapItem));

        return marker;


    }



    /**
     * Display length of route in Route Module.
     */
    public void showRouteDistance(){

        // Only route screens have a distance. A null distance leaves the label visible with
        // whatever text it held before.
        if(mapActivity instanceof RouteMapActivity) {

            TextView routeDistance = (TextView) rootView.findViewById(R.id.map_fragment_route_distance);
            routeDistance.setVisibility(View.VISIBLE);

            String distance = ((RouteMapActivity) mapActivity).getTotalDistance();

            if (distance != null)
                routeDistance.setText(distance + " km.");
        }

    }



    /**
     * Listens to downloading broadcasts from system
     */
    protected void registerDownloadReceiver() {
        // Every call creates and registers a new receiver. DownloadReceiver unregisters it after a
        // successful download, and onDestroy unregisters the last one in any case.
        downloadReceiver=new DownloadReceiver(this);

        IntentFilter filter=new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);

        mapActivity.registerReceiver(downloadReceiver, filter);
    }


    /**
     * Render markers from database.
     */
    protected void addMarkersToMap() {
        Log.d("MapOsmDroidFragment", "addMarkersToMap");

        // Can run before initMap or after onDestroy, when mapView is null.
        if (mapView == null||mapActivity==null)
            return;

        mapView.getTileProvider().clearTileCache();
        // The overlay list is rebuilt from mapItems on every call, so markers never pile up across
        // refreshes.
        mapView.getOverlays().clear();
        if (mapActivity.mapItems != null) {

            for (int i = 0; i < mapActivity.mapItems.size(); i++) {
                HashMap<String, String> point = mapActivity.mapItems.get(i);
                MarkerOverlay marker=createMarker(point,false);
                mapView.getOverlays().add(marker);

                // When there is only one item, its marker is selected right away.
                if(mapActivity.mapItems.size()==1)
                    marker.selectMarker(marker,mapView);
            }
        }

        mapView.invalidate();
    }


    /**
     * Define if buy window for booking map should be displayed.
     *
     * Currently the buy window is hidden in every case.
     */
    public void updateBuyWindow() {



        int isOfflineMap = preferences.loadIntPreferences("offline_map_access");


        String offlineMapPaid = preferences.loadStringPreferences("is_offline_map_paid");


        if((isOfflineMap!=1) && (!offlineMapPaid.equals("0")))
        {
            buyWindow.setVisibility(View.GONE);
            return;
        }

        buyWindow.setVisibility(View.GONE);

    }



    /**
     * Defines file state: is it downloaded or not.
     * Changes progress bar state: cancel or start downloading process.
     */
    public void updateDownloadState() {

        // This needs an exact size match, while initMap accepts any file at least fileSize long.
        // As there, no map name means not downloaded and an unknown size (0) takes any existing
        // file as downloaded.
        File file=new File(Environment.getExternalStorageDirectory()+"/mobotex/"+ mapFileName);
        Log.d("MapOsmDroidFragment", "Путь к карте: " + Environment.getExternalStorageDirectory());
        Log.d("MapOsmDroidFragment","Размер файла= "+file.length());
        Log.d("MapOsmDroidFragment","Размер файла на сервере= "+fileSize);

        if(mapFileName.equals("")||!file.exists()||(fileSize!=0&&file.length()!=fileSize)){

            downloadButton.setType("startDownload",0);
            progressBar.setProgress(0);
            progressText.setText("0%");


        }
        else {
            downloadButton.setType("delete",0);
            progressBar.setProgress(100);
            progressText.setText("100%");

        }

        // Bound again on every call with the current file, so the action matches the button type
        // set above.
        downloadButton.setClickAction(mapActivity,this,file,mapActivity.easyTracker,false);

    }


    /**
     * Starts downloading map from server
     */
    public void startDownload() {


        // The receiver is registered before the download starts, so the completion broadcast is
        // not missed.
        registerDownloadReceiver();
        downloadHelper.beginDownload(fileSize,downloadUrl,mapFileName,DownloadHelper.RASTER_MAP,true);
        // onResume starts another progress thread only after this one has stopped running.
        progressThread=downloadHelper.showProgress(progressBar, progressText, downloadButton,DownloadHelper.RASTER_MAP);
        downloadButton.setType("cancel",0);

    }











    /**
     * Save last center of map.
     */
    protected void saveMapState() {
        // Stored as floats, so the centre keeps only about seven significant digits.
        preferences.saveFloatPreferences("last_latitude", (float) this.mapView.getMapCenter().getLatitude());

        preferences.saveFloatPreferences("last_longitude",(float) this.mapView.getMapCenter().getLongitude());

        // refreshMarkers reads this back as the zoom to restore.
        preferences.saveIntPreferences("last_zoom",this.mapView.getZoomLevel());
        logger.info("SAVED ZOOM = "+this.mapView.getZoomLevel());



    }

    /**
     * Render markers and define map position and its zoom.
     */
    protected void refreshMarkers() {
        Log.d("MapOsmDroidFragment", "refreshMarkers");

        if (mapView != null) {
            // Reloads mapActivity.mapItems before addMarkersToMap reads them.
            mapActivity.getMapItems();

            double centerLatitude=preferences.loadFloatPreferences("last_latitude");
            double centerLongitude=preferences.loadFloatPreferences("last_longitude");
            int mapZoom=preferences.loadIntPreferences("last_zoom");

            addMarkersToMap();

            mapView.getOverlays().add(new PositionOverlay(context));
            // The position is applied on the next layout pass, after the view has its size. The
            // listener removes itself after one run.
            mapView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this,centerLatitude,centerLongitude,mapZoom));

        }

    }


    /**
     * Define map position using location of all items of map, and define zoom.
     */
    public void zoomToMarkers(){
        // With no items, or with a null list, the view falls back to the centre from preferences.
        if(mapActivity.mapItems!=null&&mapActivity.mapItems.size()>0&&mapView!=null) {


            GeoPoint center = mapActivity.computeMarkersCenter();



            mapView.getController().setZoom(center.getAltitude());

            mapView.getController().setCenter(center);
        }

        else if(mapView!=null){
            centerMap();
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        Log.d("MapOsmDroidFragment", "onActivityCreated");

        // Must be set before the helpers below and before initMap, which use it.
        context = getActivity();

        downloadHelper=new DownloadHelper(mapActivity);



        preferences=new MyPreferencesManager(context);
        downloadUrl=preferences.loadStringPreferences("offline_map_url_mbtiles");
        String size=preferences.loadStringPreferences("offline_map_file_size_mbtiles");
        // A missing or non-numeric size leaves fileSize at 0. With 0, any existing file passes the
        // size check in initMap.
        if(size!=null&&!size.equals(""))
            try{
                fileSize=Long.valueOf(size);
            }
            catch(NumberFormatException e){
                fileSize=0;

            }


        mapFileName=preferences.loadStringPreferences("offline_map_name_mbtiles");



        ((LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_show_all)).setOnClickListener(new ShowAllClickListener(this));

        // decorate license TextView with hyperlink
        ((TextView)rootView.findViewById(R.id.license_text)).setMovementMethod(LinkMovementMethod.getInstance());

        downloadToolbar=((LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_download_toolbar));

        String scale = preferences.loadStringPreferences("offline_map_scale_mbtiles");
        if(scale!=null&&!scale.equals("")) {
            // Has to be read before initMap, which builds the tile source from maxZoom.
            maxZoom = Integer.valueOf(scale);
            Log.d("MapOsmDroidFragment", "mapScale= " + maxZoom);
        }


        ((LinearLayout)rootView.findViewById(R.id.map_osm_fragment_raster_layout_frame)).setOnClickListener(new SettingTypeClickListener(this));


        // 0 means the user never chose. The server value then decides: 0 gives raster (1), any
        // other value gives vector (2).
        mapSettingType = preferences.loadIntPreferences("map_setting_type_user");
        if (mapSettingType == 0) {

             if (preferences.loadIntPreferences("map_setting_type_server") == 0) {
                mapSettingType = 1;
             } else {
                mapSettingType = 2;
            }
        }





        ((LinearLayout)rootView.findViewById(R.id.map_osm_fragment_raster_my_position_frame)).setOnClickListener(new MyPositionClickListener(this));




        // Has to be found before initMap, which checks its visibility.
        buyWindow=(LinearLayout) rootView.findViewById(R.id.map_osm_fragment_raster_buy_window);
        updateBuyWindow();
        buyButton=(Button) rootView.findViewById(R.id.map_osm_fragment_raster_buy_button);
        buyButton.setOnClickListener(new BuyClickListener(this));

        progressBar=(ProgressBar) rootView.findViewById(R.id.map_osm_fragment_raster_progressbar);
        progressText=(TextView) rootView.findViewById(R.id.map_osm_fragment_raster_progress_value);
        downloadButton=(DownloadButton) rootView.findViewById(R.id.map_osm_fragment_raster_download);
        // colorize download button
        ColorsManager colors=new ColorsManager(context);
        downloadButton.setBackgroundColor(colors.getTitleColor());

        // Both calls need every view found above, so they come last.
        updateDownloadState();
        initMap();


    }












    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must extend BaseMapActivity, or this cast throws
        // ClassCastException.
        mapActivity = (BaseMapActivity) activity;



        iconProvider=new MarkerIconProvider(activity);
    }





    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState)
    {

        Log.d("MapOsmDroidFragment", "onCreateView");

        mapActivity.easyTracker.send(MapBuilder.createEvent("map", "raster", "loads", null).build());

        // A root view left from an earlier call is detached from its old parent before a new one
        // is inflated.
        if (rootView != null)
        {

            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null)
                parent.removeView(rootView);
        }
        try {
            rootView = inflater.inflate(R.layout.map_osm_fragment_rastr, container, false);


        } catch (InflateException e) {
            // a failed inflation is handled below by restarting the app
        }

        // This is null only if inflation failed and no view was ever inflated before. A failed
        // inflate after an earlier success keeps the old view.
        if (rootView == null) {
            mapActivity.restartApp();
        }

        // show route length only if it is in RouteMap activity
        showRouteDistance();

        return rootView;
    }







    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MapOsmDroidFragment", "onDestroy");


        // mapView is null if initMap never ran.
        if (mapView != null) {
            mapView.getTileProvider().clearTileCache();
            mapView.getOverlays().clear();


        }
        mapView=null;
        resourceProxy=null;
        myLocationOverlay=null;
        // the receiver may have unregistered itself already
        try {
            if (downloadReceiver != null) mapActivity.unregisterReceiver(downloadReceiver);
        } catch (IllegalArgumentException e) { }

    }






    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.d("MapOsmDroidFragment", "onDestroyView");

    }





    @Override
    public void onPause() {

        super.onPause();



        Log.d("MapOsmDroidFragment", "onPause");
        // Null before initMap has run and after onDestroy.
        if (this.myLocationOverlay != null)
            this.myLocationOverlay.disableMyLocation();

        if (mapActivity.infoWindowHelper != null) {
            mapActivity.infoWindowHelper.hide();
        }
        downloadHelper.downloading=false;


        // Saved here and read back by refreshMarkers in onResume.
        saveMapState();

    }



    @Override
    public void onResume() {
        super.onResume();


        mapActivity.showBuyDialog();

        if (this.myLocationOverlay != null)
            this.myLocationOverlay.enableMyLocation();


        refreshMarkers();

        Log.d("MapOsmDroidFragment", "showProgressThread= " + progressThread);
        // A thread still running from before the pause is kept, so onResume does not start a
        // second one.
        if(progressThread==null||(progressThread!=null&&!progressThread.isAlive())){
            progressThread=downloadHelper.showProgress(progressBar, progressText, downloadButton,DownloadHelper.RASTER_MAP);
        }
        updateDownloadState();

    }







    @Override
    public void onStop() {

        super.onStop();

    }
}
