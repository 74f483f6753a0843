package com.beldario.appid1427.map_module;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Holds the child views of one marker row. MarkerListAdapter fills the fields on every bind instead
 * of keeping the holder on the view.
 */
class MarkerViewHolder {
	/**
	 * Title view on the contact item view
	 */
	public TextView titleView;
	
	/**
	 * Distance view on the contact item view
	 */
	public TextView citeView;
	
	//type of place
	public TextView typeView;
	
	/**
	 * Open button of contact item
	 */
	public TextView openView;
	
	/**
	 * View with picture on the contact item view
	 */
	public ImageView iconView;
	
	/**
	 * Recommended flag on contact item
	 */
	public ImageView recommendedView;
	
	/**
	 * Button for marking contact as a favorite
	 */
	public ImageView favoriteView;
	
	/**
	 * Button for sharing the contact
	 */
	public ImageView shareView;
	
	/**
	 * Button for showing the contact on the map
	 */
	public ImageView onMapView;
	
	/**
	 * Main layout views on contact list item
	 */
	public LinearLayout mainLayout;
}
