/*
 * Binds an array of MarkerItem rows to list items that show name, distance, map name, icon,
 * recommended flag and favorite state. The constructor loads route ids and names, sets the
 * favorites badge count and may refresh favorite labels. hasRoutes, the badge and favoriteHelper
 * are then handed to FavoriteManager for every row's favorite button. getView reads each marker's
 * properties map, resolves its map name through the map list table, and wires the share, open and
 * row clicks. Opening a row either returns the place to a favorites screen as an activity result
 * or hands the properties to BaseMapActivity.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.database.RouteTable;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.map_module.route.FavoriteRouteMapActivity;

import java.util.HashMap;
import java.util.Locale;

/**
 * Contact list adapter class
 */
public class MarkerListAdapter extends BaseAdapter {
	
	final String tag = "MarkersAdapter";
	
	/**
	 * Array of contacts
	 */
	MarkerItem[] markers;
	
	/**
	 * Context of activity where contact list launched
	 */
	Context context;
	
	/**
	 * Color fon contact titles
	 */
	int titleColor;
	
	/**
	 * Badge for update in real-time favorite label with count
	 */
	BadgeView badge;
	
	FavoriteHelper favoriteHelper;
	
	FavoriteManager favorites;
	
	boolean hasRoutes = false;
	
	/**
	 * getMapName checks this before querying the database; a null or empty entry counts as a miss.
	 */
	HashMap<String, String> mapNameCache = new HashMap<String, String>();
	
	SparseArray<HashMap<String, String>> routes;
	
	/**
	 * Initialize of contact list adapter
	 * @param context Context of activity where contact list launched
	 * @param markers Array of contacts
	 */
	public MarkerListAdapter(Context context, MarkerItem[] markers, BadgeView badge, FavoriteHelper favoriteHelper) {
		this.context = context;
		this.markers = markers;
		
		ColorsManager colors = new ColorsManager(this.context);
		titleColor = colors.getTitleColor();
		
		this.badge = badge;
		
		this.favoriteHelper = favoriteHelper;
		
		RouteTable routeTable = new RouteTable(this.context);
		// Routes are read only when the route table exists, so routes can stay null; hasRoutes
		// becomes true only when at least one route row comes back. The database is closed in
		// either case.
		if (routeTable.isTableExists()) {
			routes = routeTable.select(new String[] {"id", "name"}, "id ASC");
			if (routes.size()>0) hasRoutes = true;
		}
		routeTable.closeDatabase();
		
		favorites = new FavoriteManager(this.context);
		int favoriteCount = favorites.getFavoriteCount();
		
		if (badge!=null) {
			badge.setCircleText(""+favoriteCount);
			//hide the badge when there are no favorites
			if (favoriteCount == 0) badge.hide();
		}
		
		//update favorite labels when needed
		if (favoriteHelper != null) {			
			//when we have favorites but no routes
			if (favoriteCount > 0 && !hasRoutes) {
				favoriteHelper.refresh();
			}
		}
	}
	
	/**
	 * Returns an empty string when the id is null or empty. Otherwise it checks the cache, and on
	 * a miss queries map_name by map_id and takes the first row; with no table or no match the
	 * result stays whatever the cache gave, null or empty.
	 */
	private String getMapName(String mapId) {
		Log.d(tag, "Map id = " + mapId);
		String out = "";
		
		if (mapId != null && !mapId.equals("")) {
			//first attempting to get map name from hash cache
			out = mapNameCache.get(mapId);
			
			if (out == null || out.equals("")) {
				MapList mapList = new MapList(context, new Settings().getDbFileName(context));
				if (mapList.isTableExists()) {
					SparseArray<HashMap<String, String>> map = mapList.select(new String[] {"map_name"}, "map_id=?", new String[] {mapId}, null, null, null, null);
					
					if (map != null && map.size()>0) {
						out = map.get(0).get("map_name");
					}
				}
				mapList.closeDatabase();
			}
		}
		
		return out;
	}
	
	/**
	 * Create new view for contact item in contact list
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh holder is filled on every call, so each bind repeats all the findViewById
		// lookups.
		MarkerViewHolder holder = new MarkerViewHolder();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//if we don't have available convertView create a new one
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.contacts_listview_item, parent, false);
		}

		holder.titleView = (TextView) convertView.findViewById(R.id.contacts_listview_title);
		holder.citeView = (TextView) convertView.findViewById(R.id.contacts_listview_cite);
		holder.typeView = (TextView) convertView.findViewById(R.id.contacts_listview_type);
		holder.iconView = (ImageView) convertView.findViewById(R.id.contacts_listview_icon);
		holder.openView = (TextView) convertView.findViewById(R.id.contacts_listview_open);
		holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.contacts_listview_item_main);
		holder.shareView = (ImageView) convertView.findViewById(R.id.contacts_listview_share);
		holder.onMapView = (ImageView) convertView.findViewById(R.id.contacts_listview_on_map);
		holder.favoriteView = (ImageView) convertView.findViewById(R.id.contacts_listview_favorite_button);
		
		final HashMap<String, String> properties = markers[position].properties;
		
		// Listeners are set again on every bind because a recycled row view would otherwise keep
		// acting on a previous row's properties.
		holder.shareView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// Shares text such as "Cafe (52.1, 4.3)": the name, then latitude and longitude in
				// parentheses.
				sendIntent.putExtra(Intent.EXTRA_TEXT, properties.get("name") + " (" + properties.get("latitude") + ", " + properties.get("longitude") + ")");
				sendIntent.setType("text/plain");
				context.startActivity(sendIntent);
			}
		});
		
		
		holder.openView.setText(context.getString(R.string.more_info).toUpperCase());
		
		holder.openView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelection(properties);
			}
		});
		
		//updating favorite status
		if (favorites.getFavoriteState(properties.get("server_id")) == 0) {
			holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_outline_grey600_24dp));
		} else {
			holder.favoriteView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_star_grey600_24dp));
		}
		
		// Hands the button to FavoriteManager along with the badge, helper and route flag prepared
		// in the constructor.
		favorites.setupFavoriteButton(holder.favoriteView, properties, badge, favoriteHelper, hasRoutes);
		
		//update name
		Object name = properties.get("name");
		if (name != null) {
			holder.titleView.setText(name.toString());
		} else {
			holder.titleView.setText("");
		}
		
		//update distance
		if (markers[position].distance!=0) {
			
			// In the US and GB locales the distance is treated as kilometres and divided by
			// 1.609344, so 10 becomes 6.21 miles. Both branches format with two decimals using the
			// default locale.
			if (Locale.getDefault().getCountry().equals("US") || Locale.getDefault().getCountry().equals("GB")) {
				float miles = (float) (markers[position].distance/1.609344);
				holder.citeView.setText(String.format("%.2f", miles)+" "+context.getString(R.string.default_mills));
			} else {
				holder.citeView.setText(String.format("%.2f", markers[position].distance)+" "+context.getString(R.string.default_kilometers));
			}
			
			holder.citeView.setTextColor(titleColor);
		} else {
			holder.citeView.setText("");
		}
		
		String author = properties.get("author");
		final String iconUrl = properties.get("icon_url");

		//update icon
		if (iconUrl!=null && !iconUrl.equals("")) {
			holder.iconView.setVisibility(View.VISIBLE);
			// Picasso shows the small no-image placeholder until the download finishes.
			com.squareup.picasso.Picasso.with(context).load(iconUrl).placeholder(R.drawable.ic_noimage_small).into(holder.iconView);
		} else {
			holder.iconView.setVisibility(View.GONE);
		}
		
		//update type
		holder.typeView.setText(getMapName(properties.get("map_id")));
		
		if (author!=null && author.equals("Yelp")) {
		} else if (author!=null && author.equals("Foursquare")) {
		}

		//update recommended flag
		holder.recommendedView = (ImageView) convertView.findViewById(R.id.contacts_listview_recommended);
		String recommended = properties.get("recommended");
		// Only the exact string "1" shows the recommended flag; null or any other value hides it.
		if (recommended!=null && recommended.equals("1")) {
			holder.recommendedView.setVisibility(View.VISIBLE);
		} else {
			holder.recommendedView.setVisibility(View.GONE);
		}
		
		
		//Contact layout at click.
		//Launch intent for contact view with contact attributes
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSelection(properties);
			}
		});
		
		return convertView;
	}
	
	/**
	 * From a favorites list or a favorite route screen, sends latitude, longitude, name and
	 * server_id back as RESULT_OK and closes that screen; latitude and longitude must parse as
	 * numbers or Double.valueOf throws. From any other screen the context must be a
	 * BaseMapActivity.
	 */
	private void showSelection(HashMap<String, String> properties) {
		Activity activity = ((Activity)context);
		if (activity instanceof FavoriteListActivity || activity instanceof FavoriteRouteMapActivity) {
			//open detailed info about item from favorites list
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("latitude", Double.valueOf(properties.get("latitude")));
			resultIntent.putExtra("longitude", Double.valueOf(properties.get("longitude")));
			resultIntent.putExtra("name", properties.get("name"));
			resultIntent.putExtra("search_server_id", properties.get("server_id")); 
			
			activity.setResult(Activity.RESULT_OK, resultIntent);
			
        	activity.finish();
		} else {
			//Launch intent for contact view with contact attributes
			((BaseMapActivity)context).openContactPage(properties);
		}
	}

	/**
	 * Replaces the whole array and triggers a rebind; markers must not be null because getCount
	 * reads its length.
	 */
	public void setMarkers(MarkerItem[] markers) {
		this.markers = markers;
		notifyDataSetChanged();		
	}
	

	public int getCount() {
		return markers.length;
	}

	public Object getItem(int pos) {
		return null;
	}

	public long getItemId(int pos) {
		return 0;
	}
	
}
