/*
 * Hosts the home screen inside the inherited drawer layout: onCreate inflates the main layout into
 * the drawer and wires the drawer toggle, then buildMainMenu fills a banner and a vertical list of
 * buttons read from the local MainMenu table in buttons_order. Each menu click is sent to the
 * analytics tracker and handed to IntentChooser with that row's type, url and title. After the
 * menu is built, a weather request is started from saved center coordinates, and
 * handleWeatherResponse turns the parsed JSON reply into the temperature widget and the forecast
 * arrays passed to WeatherActivity. A location provider follows the activity's pause, resume and
 * stop.
 */
package com.beldario.appid1427;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarDrawerToggle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.squareup.picasso.Picasso;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.helper.Helper;
import com.beldario.appid1427.helper.IntentChooser;
import com.beldario.appid1427.helper.MyTaskGet;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;
import com.beldario.appid1427.map_module.CurrentLocationProvider;
import com.beldario.appid1427.start.StartActivity;
import com.beldario.appid1427.weather.WeatherActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public class MainActivity extends SubActivity
{

 	/**
 	 * Shows the app name over the banner; assigned in buildMainMenu.
 	 */
 	TextView bannerText;
	protected ActionBarDrawerToggle drawerToggle;
	/**
	 * Collects only the inflated menu buttons; separators and the social button are never added.
	 */
	public ArrayList<View> menuItems = new ArrayList<>();
	Logger logger = Helper.getMyLog(MainActivity.class.getName());	
	/**
	 * Each lifecycle forward below checks get() first, so the calls are skipped once the referent
	 * is gone.
	 */
	WeakReference<CurrentLocationProvider> locationProviderRef;
	/**
	 * Set in onCreate; every event sent from clicks, weather handling and menu building relies on
	 * onCreate having run first.
	 */
	EasyTracker tracker;
	/**
	 * Handle the weather widget response: show the current temperature
	 * and collect the forecast temperatures for the weather screen
	 * @param weatherObject
	 */
	public void handleWeatherResponse(Object weatherObject) {
	    // The click listener below holds these two array references, so values written later in
	    // this method are the ones WeatherActivity receives; slots with no forecast day stay null.
	    String[] maxTemps = new String[5];
	    String[] minTemps = new String[5];
	    
	    if (weatherObject == null) { return; }
	    JSONObject json = (JSONObject) weatherObject;
	    if (json == null) { return; }
	    json = (JSONObject) json.get("data");
	    if (json == null) { return; }
	    // Only the first current_condition entry is read.
	    org.json.simple.JSONArray current_conditions = (org.json.simple.JSONArray) json.get("current_condition");
	    if (null != current_conditions) {
	        JSONObject cur_cond = (JSONObject) current_conditions.get(0);
	    	if (null != cur_cond) {
	    	    String current_temp_c = cur_cond.get("temp_C").toString();
	    	    String current_temp_f = cur_cond.get("temp_F").toString();
	    	    TextView tvCurrentTemperature = (TextView)findViewById(R.id.main_current_temperature);
	    	    final LinearLayout weatherLayout = (LinearLayout) findViewById(R.id.main_weather_forecast);
        		weatherLayout.setVisibility(View.VISIBLE);
        		// With temp_C 12 and temp_F 54 the label reads "12°C | 54°F"; the widget is made
        		// visible only when this entry exists.
        		tvCurrentTemperature.setText(current_temp_c+"°C | "+current_temp_f+"°F" );
        		weatherLayout.setOnClickListener(new View.OnClickListener()
    	    	{
        	    	@Override
    				public void onClick(View v) 
        	    	{
        	    		tracker.send(MapBuilder.createEvent("weather", "widget click", "count", null).build());
        	    		
        	    		Intent intent = new Intent(MainActivity.this, WeatherActivity.class);
        	    		intent.putExtra("maxTemps", maxTemps);
        	    		intent.putExtra("minTemps", minTemps);
        	    		MainActivity.this.startActivity(intent);
        	    		
        	    	}
    	    	});

	    	}
	    }
	    org.json.simple.JSONArray weather_strings = (org.json.simple.JSONArray) json.get("weather");
	    if (null != weather_strings) {
	    	for (int i = 0; i < weather_strings.size(); ++i) {
	    		// The request asks for seven days, so indices 0 to 4 are filled and the loop
	    		// breaks at i = 5.
	    		if (i >= maxTemps.length) { break; } // Get only five days
	    		JSONObject day_weather = (JSONObject) weather_strings.get(i);
	    		if (null != day_weather) {
	    			maxTemps[i] = day_weather.get("maxtempC").toString();
	    			minTemps[i] = day_weather.get("mintempC").toString();
	    		}
	    	}
	    }
	    
		
	}

	/**
	 * Request the weather widget data, tracking any failure
	 */
	private void refreshWeather() {
		// Any exception while building or starting the request is reported as an analytics event
		// and not rethrown.
		try {
			requestWeather();
		} catch(Exception e) {
			tracker.send(MapBuilder.createEvent("weather", "error", "set widgets", null).build());
		}
	}
	
	private void requestWeather() {
		
		String lat_center = this.myPreferencesManager.loadStringPreferences("latitude_center"); 
		// Without saved center coordinates no request is made and the widget keeps its layout
		// state.
		if (lat_center == null || lat_center.equals("")) {
			return;
		}
		String lng_center = this.myPreferencesManager.loadStringPreferences("longitude_center"); 
		if (lng_center == null || lng_center.equals("")) {
			return;
		}
		
		// Asks for seven days in 12-hour steps as JSON, queried by "latitude,longitude".
		String weatherApi = "http://api.worldweatheronline.com/free/v2/weather.ashx?key=YOUR_WEATHER_API_KEY&q="+lat_center+","+lng_center+"&num_of_days=7&tp=12&format=json";
		MyTaskGet myGet = new MyTaskGet(MainActivity.this, "WeatherWidget");
		myGet.execute(weatherApi);
	}

	
	
	private void setupDrawerToggle(){
		// The same string serves as both open and close description; registering the toggle as the
		// drawer listener lets its indicator follow drawer slides.
		drawerToggle = new ActionBarDrawerToggle(this, mDrawer, R.string.action_settings, R.string.action_settings);
		mDrawer.setDrawerListener(drawerToggle);
		
		
	}
	
	/**
	 * Build the application main menu
	 */
	@SuppressLint("NewApi")
	public void buildMainMenu() {
		
		final TextView tvBannerAuthor = (TextView)findViewById(R.id.main_banner_author);
		String bannerAuthor = myPreferencesManager.loadStringPreferences("banner_author");
		tvBannerAuthor.setText(bannerAuthor);
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = 0;
		// Display.getSize exists from API 13; older devices fall back to getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		}
		else {
			width = display.getWidth();
		}

		//change top banner height with screen width
		final ImageView ivBanner=(ImageView)findViewById(R.id.main_banner);
		// Keeps the banner at half the screen width, e.g. a 1080 px wide display gives a 540 px
		// tall banner.
		RelativeLayout.LayoutParams banner_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,width/2);
		ivBanner.setLayoutParams(banner_params);
		
		//initialize display options for lazy loading images
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so it is configured only on first use.
		if ( !imageLoader.isInited() ){
			imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		}
		// RGB_565 uses two bytes per pixel instead of four, and IN_SAMPLE_INT downsamples by
		// whole-number factors, keeping the banner's memory cost low.
		DisplayImageOptions options =new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();
				
		//set banner
		String top_banner_link=myPreferencesManager.loadStringPreferences("top_banner_url");
		try {
			// A failure here is only logged, so the menu below is still built.
			imageLoader.displayImage(top_banner_link,ivBanner, options);
		} catch(Exception e) {
			logger.log(Level.SEVERE,"Display Image Exception",e);
		}
		
		//set banner text
		bannerText=(TextView)findViewById(R.id.main_banner_text);
		String banner_text = getString(R.string.app_name);
		bannerText.setText(banner_text);
		
		//Get menu
		LinearLayout containerCentralMenu=(LinearLayout)findViewById(R.id.main_center_menu);
		
		MainMenu mainMenuTable = new MainMenu(MainActivity.this, mainDbFileName);
		// With no menu table, the db is flagged for update and the stored hash for this app id is
		// blanked before StartActivity is opened; no menu or weather is set up in this branch.
		if (!mainMenuTable.isTableExists()) {
			
			Log.d("MainActivity","Db isn't exist!");
			
			tracker.send(MapBuilder.createEvent("main", "error", "Table MainMenu isn't exist - restart", null).build());
			
			//reload db
			myPreferencesManager.saveIntPreferences("is_db_need_update", 1);
			myPreferencesManager.saveStringPreferences("sqlite_hash_" + new Settings().getAppId(this),"");
			Intent nextIntent=new Intent(MainActivity.this,StartActivity.class);
			startActivity(nextIntent);

		}
		else
		{
			 //get info from sqlite
			String[] columns = new String[] { "icon_url","title","type","url"};
			// Rows are read by key i from 0 to size-1, so select must key them by position.
			final SparseArray<HashMap<String, String>> selectArray = mainMenuTable.select(columns,"buttons_order ASC");
			
			//the menu buttons
			for (int i = 0; i<selectArray.size();i++){
																		
				// One dp converted to pixels, used as the top gap between buttons.
				final float margin = Helper.dipToPixels(MainActivity.this, 1);
				
				final HashMap<String, String> item = selectArray.get(i);
				
				View button = null;
				
				LinearLayout.LayoutParams buttonLayoutParms = null;
					
				// Separators become a black strip with white centered text, get no click listener,
				// use default layout params and are not added to menuItems.
				if(item.get("type").equals("separator")) {
					final TextView tvSeparator = new TextView(this);
					button = tvSeparator;
					tvSeparator.setBackgroundColor(Color.BLACK);
					tvSeparator.setTextSize(13);
					tvSeparator.setTextColor(Color.WHITE);
					tvSeparator.setGravity(Gravity.CENTER);
					tvSeparator.setText(item.get("title"));
				}
				else {
					button = getLayoutInflater().inflate(R.layout.main_menu_item_type1, null);
					//icon, if present
					ImageView ivIcon = (ImageView) button.findViewById(R.id.main_menu_item_type1_icon);
					String image_url=item.get("icon_url");
					// An empty or missing icon_url leaves the icon the layout already shows.
					if (image_url != null && !image_url.equals(""))
					{
						Picasso.with(this).load(image_url).into(ivIcon);
					}
	
					//text
					TextView tvTitle = (TextView)button.findViewById(R.id.main_menu_item_type1_title);
					tvTitle.setText(item.get("title"));
					
					button.setOnClickListener(new View.OnClickListener()
					{          
						@Override
						public void onClick(View v)
						{
							//GA tracking
							tracker.send(MapBuilder.createEvent("main", "button_press", item.get("title"), null).build());						 	
							// The type is trimmed so stray spaces in the stored value do not
							// change which target IntentChooser picks.
							new IntentChooser(MainActivity.this, item.get("type").trim(),item.get("url"),item.get("title"));
						}
					});
					
					// The pressed state is added before the empty state set because the first
					// matching entry wins and an empty set matches every state.
					StateListDrawable states = new StateListDrawable();
					ShapeDrawable rectShapeDrawable = new ShapeDrawable(new RectShape()); 
		            rectShapeDrawable.getPaint().setColor(getResources().getColor(R.color.Lavender));
		            states.addState(new int[]{android.R.attr.state_pressed}, rectShapeDrawable);
		            rectShapeDrawable = new ShapeDrawable(new RectShape()); 
		            rectShapeDrawable.getPaint().setColor(Color.WHITE);
		            states.addState(new int[]{}, rectShapeDrawable);
		            button.setBackgroundDrawable(states);
		            
		            buttonLayoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		            buttonLayoutParms.setMargins(0, (int)margin, 0, 0);
		            
		            menuItems.add(button);
				}
				
            	// Only menu buttons carry params, so separators are added with the container's
            	// defaults.
            	if (buttonLayoutParms != null) {
	            	containerCentralMenu.addView(button, buttonLayoutParms);
            	}
            	else {
            		containerCentralMenu.addView(button);
            	}
			
			}//for	
			
			//Facebook
			View fb_button=getLayoutInflater().inflate(R.layout.main_menu_item_type1, null);
			
			ImageView ivFbIcon=(ImageView)fb_button.findViewById(R.id.main_menu_item_type1_icon);
			TextView tvFbTitle=(TextView)fb_button.findViewById(R.id.main_menu_item_type1_title);
			// The social button's label and icon depend on whether the device language is Russian.
			if (Locale.getDefault().getLanguage().equals("ru")) {

				tvFbTitle.setText("Группа Вконтакте");
				ivFbIcon.setImageResource(R.drawable.ic_vk);
			}
			else {

				tvFbTitle.setText("Facebook");
				ivFbIcon.setImageResource(R.drawable.icon_fb);
			}
			
			fb_button.setOnClickListener(new View.OnClickListener(){
			   
			@Override
			public void onClick(View v) {
					
				// The language is checked again at click time, so the link follows the locale
				// current at the click, not the one used when building.
				if (Locale.getDefault().getLanguage().equals("ru")) {
				  new IntentChooser(MainActivity.this,"site","https://vk.com/example_group","");
				}
				else {
				  new IntentChooser(MainActivity.this,"site","https://www.facebook.com/example.page","");
				}
				
			}
			});
			// Added after the loop, so it is always the last item in the menu.
			containerCentralMenu.addView(fb_button);

			
			// The database is closed before the weather request, once all rows have been read.
			mainMenuTable.closeDatabase();
			refreshWeather();

		}
		
	}							

	// /////////////////////////////////
	// : ON CONFIGURATION CHANGED
	// ////////////////////////////////
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The toggle is forwarded configuration changes only on API 11 and above, matching
		// onPostCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		   drawerToggle.onConfigurationChanged(newConfig);
		}
	}

	// /////////////////////////////////
	// : ON CREATE
	// ////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logger.info("onCreate MainActivity");
		// The provider is created with this activity and an empty string argument.
		locationProviderRef = new WeakReference<CurrentLocationProvider>(new CurrentLocationProvider(this, ""));
		tracker = EasyTracker.getInstance(this);

		//GA tracking
		tracker.send(MapBuilder.createEvent("main", "loads counter", "loads", null).build());

		final String updateUrl = getIntent().getStringExtra("update_url");
		// Defaults to 0 when the launching intent carries no version.
		final int versionCode = getIntent().getIntExtra("account_version", 0);
		
    	// The update dialog appears only when a non-empty update_url extra is present.
    	if (updateUrl != null && !updateUrl.equals("")) 
    	{
			new AlertDialog.Builder(MainActivity.this)
			.setMessage(getString(R.string.start_have_update))
			.setPositiveButton(getString(R.string.default_download), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    	// The new version is stored only when the user accepts the download.
			    	myPreferencesManager.saveIntPreferences("account_version", versionCode);
			    	Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(updateUrl));
					try {
						startActivity(i);
					} catch(ActivityNotFoundException exc) {
		 				Toast toast = Toast.makeText(getApplicationContext(),
		 						"Sorry, you haven't Google Play!",
								Toast.LENGTH_LONG);
		 				toast.show();
					}
			    }})
			 .setNegativeButton(getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    }}).show();
	
		}
    	


		View child = ((LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_main, null, false);
		// Inserting at index 0 makes the main content the drawer's first child, ahead of the
		// drawer panel, as a drawer layout expects.
		mDrawer.addView(child, 0);

		setupDrawerToggle();
		// The main layout must already be inflated here because buildMainMenu looks up its views
		// by id.
		buildMainMenu();
		setActionBarTitle();
	}

	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.map_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	// /////////////////////////////////
	// : ON DESTROY
	// ////////////////////////////////
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// /////////////////////////////////
	// : ON OPTIONS ITEM SELECTED
	// ////////////////////////////////
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		//Let the drawer toggle handle its own click first
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		
		switch (item.getItemId()) {
		case R.id.map_action_search:
			tracker.send(MapBuilder.createEvent("main", "action bar", "search", null).build());

			// Search gets the "search" type with empty url and title.
			new IntentChooser(MainActivity.this,"search","","");
			break; 
			default:
				// Any other item is left to the superclass.
				return super.onOptionsItemSelected(item);
						}
		return true;
	}

	// /////////////////////////////////
	// : ON PAUSE
	// ////////////////////////////////
	@Override
	public void onPause()
	{
		super.onPause();
		if (locationProviderRef.get() != null) 
			locationProviderRef.get().pause();
	}
	
	// /////////////////////////////////
	// : ON POST CREATE
	// ////////////////////////////////
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// Syncs the indicator with the drawer state restored after onCreate.
			drawerToggle.syncState();
		}
	}


	// /////////////////////////////////
	// : ON RESUME
	// ////////////////////////////////
	@Override
	public void onResume()
	{
		super.onResume();
		if (locationProviderRef.get() != null) 
			locationProviderRef.get().resume();
	}

	// /////////////////////////////////
	// : ON STOP
	// ////////////////////////////////
	@Override
	public void onStop()
	{
		super.onStop();
		if (locationProviderRef.get() != null) 
			locationProviderRef.get().stop();
	}


	@Override
	public void setActionBarTitle() {
		
		Settings settings = new Settings();
		// The title is stored under a key suffixed with this app's id; a null ActionBar leaves the
		// title unchanged.
		String title=myPreferencesManager.loadStringPreferences("region_bind_activity_name_"+settings.getAppId(MainActivity.this));
		android.support.v7.app.ActionBar actionBar = getSupportActionBar();
		if(actionBar!=null) {
			actionBar.setTitle(title);
		}
	}
}
