/*
 * Lets the user pick a number of days from 1 to 31 and makes the stored user routes match it, with
 * one route per day named "Day N". The picker writes into the days field. The OK handler reads the
 * current user routes, then either inserts the missing ones or, after a confirmation, deletes the
 * surplus from the end together with their route points. Each path that finishes dismisses the
 * picker dialog, closes the route table and asks a RouteActivity host to reload its list.
 */
package com.beldario.appid1427.map_module.route;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.RoutePointsTable;
import com.beldario.appid1427.database.RouteTable;
import com.beldario.appid1427.helper.Settings;
import com.beldario.appid1427.helper.SubActivity;

import java.util.HashMap;

public class CreateRoutesDialog  {
	final String tag="ShowCreateRoutesDialog";
	/**
	 * Chosen day count. It starts at 1, matching the picker's minimum, and changes only when the
	 * picker value changes.
	 */
	int days=1;
	/**
	 * Columns read for each route; deletion uses the "id" value.
	 */
	final String [] columns = {"name", "type", "id"};
	Activity activity;
	/**
	 * Scopes routes to this app when the route table's version is above 1.
	 */
	String appId="";
	
	
	public CreateRoutesDialog(Activity activity) {
		this.activity=activity;
		Settings settings=new Settings();
		 appId= settings.getAppId(activity);
	}


	/**
	 * Only a RouteActivity host gets its list reloaded; other hosts are left as they are.
	 */
	final void	refreshRoutes(){
		if((activity instanceof RouteActivity)){
		 RouteActivity routeActivity=(RouteActivity) activity;
		 routeActivity.reloadRoutes();
		}
	 }
	 public void showDialog() {
		     final Dialog dialog = new Dialog(activity);
		     dialog.setTitle(activity.getString(R.string.enter_number_routes));
		     dialog.setContentView(R.layout.route_dialog);
		     Button btnOk = (Button) dialog.findViewById(R.id.route_dialog_ok);
		     Button btnCanlel = (Button) dialog.findViewById(R.id.route_dialog_cancel);
		     NumberPicker picker=(NumberPicker) dialog.findViewById(R.id.route_dialog_picker);
		     picker.setMaxValue(31);
		     picker.setMinValue(1);
		     picker.setWrapSelectorWheel(false);
		     picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					days=newVal;
					
				}
			});
			btnOk.setOnClickListener(new View.OnClickListener() {
				// Held as a field so the confirmation callback can replace it with a fresh query
				// after each deletion.
				SparseArray<HashMap<String, String>> routes;
				@Override
				public void onClick(View v) {
					// Only a SubActivity host reports the OK press to analytics.
					if(activity instanceof SubActivity){
						
					SubActivity subActivity=(SubActivity) activity;
					subActivity.easyTracker.send(MapBuilder.createEvent("route activity", "routes list", "picker ok press", null).build());
					}
					  final RouteTable routeTable= new RouteTable(activity);
				
					
					// Version 1 tables are queried without the app_id filter, and new rows get no
					// app_id.
					if (routeTable.getVersion()>1) {
						routes= routeTable.select(columns, "type=? AND app_id=?", new String []{"user",appId});
					}else{
					 routes= routeTable.select(columns, "type=?", new String []{"user"});
					}
					// Numbering continues after the existing routes: with 3 routes and 5 days,
					// needRoutes is 2 and the new names are "Day 4" and "Day 5".
					if((routes.size()>0)&&(routes.size()<days)){
						int needRoutes=days-routes.size();
						for (int i = 0; i < needRoutes; i++) {
							ContentValues cv=new ContentValues();
							cv.put("name", "Day "+(routes.size()+i+1));
							cv.put("type", "user");
							if (routeTable.getVersion()>1) {
								cv.put("app_id", appId);
							}
							routeTable.insert(cv);
						}
						
						
					}else if((routes.size()>0)&&(routes.size()>days)){
						AlertDialog.Builder builder = new AlertDialog.Builder(activity);
						builder.setMessage("The new number of days is less than the current one. Remove "+(routes.size()-days)+" days?");
						builder.setPositiveButton(activity.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
							
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
							// Re-reading the routes after each delete makes the last entry the
							// next one to remove: with 5 routes and days 2, n is 3, and routes 5,
							// 4 and 3 go in that order.
							int n=routes.size()-days;
							 for (int i = 0; i < n; i++) {
								 // The lookup key is size minus one, so this relies on the select
								 // keying routes from 0 to size-1.
								 String id = routes.get(routes.size() - 1).get("id");
								 Log.d(tag, "Route id= "+id);
								 routeTable.delete("id=?", new String[] {id});

								 // The route's points are removed where map_id matches the route
								 // id.
								 RoutePointsTable routePoint=new RoutePointsTable(activity);
								 routePoint.delete("map_id=?", new String[]{id});
								 routePoint.closeDatabase();


								 if (routeTable.getVersion()>1) {
									 routes= routeTable.select(columns, "type=? AND app_id=?", new String []{"user",appId});
								 }else{
									 routes= routeTable.select(columns, "type=?", new String []{"user"});
								 }
							 }
							dialog.dismiss();
							routeTable.closeDatabase();
							refreshRoutes();
								
							}
						});
						// Declining keeps every route but still dismisses, closes and refreshes
						// like a finished choice.
						builder.setNegativeButton(activity.getString(R.string.default_cancel),new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
							dialog.dismiss();
							routeTable.closeDatabase();
							refreshRoutes();
								
							}
						});
							
						// Closed while the question is open, since backing out of it runs neither
						// button; OK opens the table again with its first use.
						routeTable.closeDatabase();
						builder.show();
						// Returns so the shared closing steps below do not dismiss the picker
						// before the user answers.
						return;
						
					}else if(routes.size()==0){
						for (int i = 0; i < days; i++) {
							ContentValues cv=new ContentValues();
							cv.put("name", "Day "+(i+1));
							cv.put("type", "user");
							if (routeTable.getVersion()>1) {
								cv.put("app_id", appId);
							}
							routeTable.insert(cv);
						}
						
					}
					dialog.dismiss();
					routeTable.closeDatabase();
					refreshRoutes();
					
				}
			});
			// Cancel dismisses without touching the database.
			btnCanlel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});

		     dialog.show();
		 
		  }

}
