/*
 * Collects a start and an end point for a route through two buttons and hands them on once both
 * are set. Tapping either point button opens a three-choice dialog. The my location choice fills
 * the point at once, falling back to the stored map centre when the fix lies outside the stored
 * map borders. The search and favorites choices launch other screens for a result, under request
 * code 464 for the start point and 741 for the end point. The setters store a point and its label
 * from outside the dialogs. The route button calls startRouting, which checks both points, tracks
 * an event and passes the coordinates either back through a RoutingActivity or into an
 * EasyMapActivity drawer.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.beldario.appid1427.R;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.beldario.appid1427.map_module.easymap.EasyMapActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.math.BigDecimal;

public class RoutingHelper {

	final String logTag = "RoutingHelper";
	Context context;
	/**
	 * Holds the most recently shown point dialog, whichever of the two it is, so the item listener
	 * can dismiss it after a choice.
	 */
	AlertDialog dialog;
	// start point
	double startLat = 0;
	/**
	 * A coordinate of exactly 0 counts as not chosen yet; startRouting refuses to route while
	 * startLat or startLng is 0.
	 */
	double startLng = 0;
	// end point
	double endLat = 0;
	/**
	 * Same rule as the start point: a 0 here makes startRouting show the "to" field message
	 * instead of routing.
	 */
	double endLng = 0;
	Button startButton;
	Button endButton;
	Button routeButton;
	MyPreferencesManager preferences;
	CurrentLocationProvider locationProvider;
	/**
	 * Picks the routing type sent by startRouting: true gives "car", false gives "foot".
	 */
	boolean useCar;
	EasyTracker tracker;

	public RoutingHelper(Context context, EasyTracker tracker, MyPreferencesManager preferences, CurrentLocationProvider locationProvider,
			boolean useCar, Button startButton, Button endButton, Button routeButton) {

		this.context = context;
		this.tracker = tracker;
		this.startButton = startButton;
		this.endButton = endButton;
		this.preferences = preferences;
		this.locationProvider = locationProvider;
		this.useCar = useCar;
		this.routeButton = routeButton;

		// Listeners are attached during construction, so all three buttons must already be
		// non-null when the helper is built.
		bindStartButton();
		bindEndButton();
		bindRouteButton();
	}

	/**
	 * Rounds half-up to n decimal places for button labels. Going through Double.toString makes
	 * BigDecimal round the printed decimal rather than the exact binary value, which may sit just
	 * below a halfway digit; for example, 48.12345 with n = 4 becomes 48.1235 before conversion to
	 * float.
	 */
	private float formatCoordinate(double coordinate, int n) {
		String coordinateString = Double.toString(coordinate);
		BigDecimal val = new BigDecimal(coordinateString);
		val = val.setScale(n, BigDecimal.ROUND_HALF_UP);

		return val.floatValue();
	}

	private void bindEndButton() {
		endButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				showEndPointDialog();
			}
		});

	}

	/**
	 * A null location returns false. Each border read from preferences stays 0 when it is missing,
	 * empty or not a number. The test is strict on every side: with left 10, right 20, bottom 40
	 * and top 50, a fix at longitude 15, latitude 45 is inside, while one at longitude 20 is
	 * outside. With no borders stored every bound is 0, so no location counts as inside.
	 */
	private boolean isInsideMap(Location location) {
		double left = 0, bottom = 0, right = 0, top = 0;
		if (location == null) {
			return false;
		}

		String mapBorderLeftString = preferences.loadStringPreferences("map_border_left");
		String mapBorderBottomString = preferences.loadStringPreferences("map_border_bottom");
		String mapBorderRightString = preferences.loadStringPreferences("map_border_right");
		String mapBorderTopString = preferences.loadStringPreferences("map_border_top");

		try {
			if (!(mapBorderLeftString == null || mapBorderLeftString.equals(""))) {
				left = Double.parseDouble(mapBorderLeftString);
			}

		} catch (NumberFormatException e) {
		}
		try {
			if (!(mapBorderBottomString == null || mapBorderBottomString.equals(""))) {
				bottom = Double.parseDouble(mapBorderBottomString);
			}

		} catch (NumberFormatException e) {
		}
		try {
			if (!(mapBorderRightString == null || mapBorderRightString.equals(""))) {
				right = Double.parseDouble(mapBorderRightString);
			}

		} catch (NumberFormatException e) {
		}
		try {
			if (!(mapBorderTopString == null || mapBorderTopString.equals(""))) {
				top = Double.parseDouble(mapBorderTopString);
			}

		} catch (NumberFormatException e) {
		}
		boolean longitudeInside = left < location.getLongitude() && location.getLongitude() < right;
		boolean latitudeInside = location.getLatitude() > bottom && location.getLatitude() < top;

		return longitudeInside && latitudeInside;
	}

	private void bindStartButton() {

		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showStartPointDialog();
			}

		});

	}

	private void bindRouteButton() {

		routeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRouting();
			}

		});

	}

	final void startRouting() {
		Activity act = null;
		String routingType = "";

		// The start point is checked before the end point, so when both are missing only the
		// "from" message appears. Each failure shows an alert with only an OK button and returns
		// without tracking or routing.
		if (startLat == 0 || startLng == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("\"" + context.getString(R.string.routing_from) + "\" - " + context.getString(R.string.field_is_required));
			builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// do nothing
				}
			});
			builder.show();
			return;
		}

		if (endLat == 0 || endLng == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("\"" + context.getString(R.string.routing_to) + "\" - " + context.getString(R.string.field_is_required));
			builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// do nothing
				}
			});
			builder.show();
			return;
		}

		// The four coordinates and the routing type travel as one set of extras, reused both as
		// the activity result and for MapActivity.
		Intent i = new Intent();
		i.putExtra("startLat", startLat);
		i.putExtra("startLng", startLng);
		i.putExtra("endLat", endLat);
		i.putExtra("endLng", endLng);

		if (useCar) {
			routingType = "car";

			// track
			tracker.send(MapBuilder.createEvent("routing", "generate", "car", null).build());
		} else {
			routingType = "foot";

			// track
			tracker.send(MapBuilder.createEvent("routing", "generate", "foot", null).build());
		}

		i.putExtra("routingType", routingType);

		// Any other kind of context only gets the tracked event; no route is started.
		if (context instanceof RoutingActivity) {
			act = (RoutingActivity) context;
			// opened from the menu, not for a result: the route is shown on the map screen
			if (act.getCallingActivity() == null) act.startActivity(new Intent(act, MapActivity.class).putExtras(i));
			// The result is set and the activity finished in both cases, so a caller that started
			// it for a result receives the extras.
			act.setResult(Activity.RESULT_OK, i);
			act.finish();
		} else if (context instanceof EasyMapActivity) {
			// Passes the coordinates straight to the drawer screen's showRoute and then opens its
			// right-hand drawer; that screen stays open.
			EasyMapActivity drawerAct = (EasyMapActivity) context;
			drawerAct.showRoute(routingType, startLat, startLng, endLat, endLng);
			drawerAct.mDrawer.openDrawer(Gravity.RIGHT);
		}

	}

	/**
	 * Offers three sources in a fixed order: my location (0), search (1) and favorites (2). Any
	 * index other than 0 or 1 is treated as favorites, and -1 leaves nothing preselected. Every
	 * choice first sends a generic "loads" event. Search and favorites need context to be an
	 * Activity and both use 464, so that code separates the start point from the end point's 741
	 * but not one source from the other.
	 */
	final void showStartPointDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] startPointOptions = { context.getString(R.string.routing_my_location), context.getString(R.string.default_search),
				context.getString(R.string.default_favorite) };

		builder.setSingleChoiceItems(startPointOptions, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// track
				tracker.send(MapBuilder.createEvent("routing", "start point", "loads", null).build());

				if (item == 1) { // search by address
					// track
					tracker.send(MapBuilder.createEvent("routing", "start point", "by search", null).build());

					Intent searchIntent = new Intent(context, SearchActivity.class);
					searchIntent.putExtra("master_type", "routing");

					// request code for the start point
					((Activity) context).startActivityForResult(searchIntent, 464);

				} else if (item == 0) { // my location
					// track
					tracker.send(MapBuilder.createEvent("routing", "start point", "my location", null).build());

					// set current location
					Location loc = locationProvider.getCurrentLocation();
					// Without a fix nothing changes: the start point and its button label keep
					// their previous values.
					if (loc != null) { // if current location found set it as
										// default

						if (!isInsideMap(loc)) {// if location is outside of
												// the map
							startLat = getCenterLatitude();
							startLng = getCenterLongitude();

							// show alert, that location is not inside of the
							// map
							Toast.makeText(context, context.getString(R.string.location_outside_the_map), Toast.LENGTH_LONG).show();
						} else { // if location is inside of the map
							startLat = loc.getLatitude();
							startLng = loc.getLongitude();
						}

						// The label shows both values rounded to four places; for example,
						// 48.137154, 11.575382 becomes "48.1372, 11.5754".
						startButton.setText(formatCoordinate(startLat, 4) + ", " + formatCoordinate(startLng, 4));

					} else { // if current location not found
						// track
						tracker.send(MapBuilder.createEvent("routing", "start point", "my location not found", null).build());

						// notify user, that current location not found
						Toast.makeText(context, context.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
					}

				} else { // favorites
					// track
					tracker.send(MapBuilder.createEvent("routing", "start point", "favorite", null).build());

					Intent favIntent = new Intent(context, FavoriteListActivity.class);
					((Activity) context).startActivityForResult(favIntent, 464);

				}

				// A single-choice list does not close on its own after a tap, so the dialog is
				// dismissed through the stored field, which is set once builder.show() returns.
				if (RoutingHelper.this.dialog != null) {
					RoutingHelper.this.dialog.dismiss();
				}
			}
		});

		dialog = builder.show();
	}

	/**
	 * Mirrors showStartPointDialog for the end point. It writes endLat, endLng and the end button
	 * label, and uses 741 for both search and favorites.
	 */
	final void showEndPointDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		String[] endPointOptions = { context.getString(R.string.routing_my_location), context.getString(R.string.default_search),
				context.getString(R.string.default_favorite) };

		builder.setSingleChoiceItems(endPointOptions, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// end point
				tracker.send(MapBuilder.createEvent("routing", "end point", "loads", null).build());

				if (item == 1) { // search by address
					// track
					tracker.send(MapBuilder.createEvent("routing", "end point", "by search", null).build());

					Intent searchIntent = new Intent(context, SearchActivity.class);
					searchIntent.putExtra("master_type", "routing");

					// request code for the end point
					((Activity) context).startActivityForResult(searchIntent, 741);

				} else if (item == 0) { // my location
					// track
					tracker.send(MapBuilder.createEvent("routing", "end point", "my location", null).build());

					// set current location
					Location loc = locationProvider.getCurrentLocation();
					if (loc != null) { // if current location found set it as
										// default

						if (!isInsideMap(loc)) {// if location is outside of
												// the map
							endLat = getCenterLatitude();
							endLng = getCenterLongitude();

							// show alert, that location is not inside of the
							// map
							Toast.makeText(context, context.getString(R.string.location_outside_the_map), Toast.LENGTH_LONG).show();
						} else { // if location is inside of the map
							endLat = loc.getLatitude();
							endLng = loc.getLongitude();
						}

						endButton.setText(formatCoordinate(endLat, 4) + ", " + formatCoordinate(endLng, 4));

					} else { // if current location not found
						// track
						tracker.send(MapBuilder.createEvent("routing", "end point", "my location not found", null).build());

						// notify user, that current location not found
						Toast.makeText(context, context.getString(R.string.map_my_position_not_found), Toast.LENGTH_SHORT).show();
					}

				} else {
					// track
					tracker.send(MapBuilder.createEvent("routing", "end point", "favorite", null).build());

					Intent favIntent = new Intent(context, FavoriteListActivity.class);
					((Activity) context).startActivityForResult(favIntent, 741);

				}

				if (RoutingHelper.this.dialog != null) {
					RoutingHelper.this.dialog.dismiss();
				}
			}
		});

		dialog = builder.show();
	}

	/**
	 * Returns the stored map centre latitude, or 0.0 when the preference is an empty string. A 0.0
	 * taken as the fallback leaves the point counted as unset by startRouting.
	 */
	final double getCenterLatitude() {
		double centerLatitude = 0.0;
		String centerLatitudeString = preferences.loadStringPreferences("latitude_center");
		Log.d(logTag, "centerLatitudeString= " + centerLatitudeString);

		if (!centerLatitudeString.equals("")) {
			centerLatitude = Double.valueOf(centerLatitudeString).doubleValue();
		}

		return centerLatitude;
	}

	/**
	 * Same as getCenterLatitude for the "longitude_center" preference; an empty string gives 0.0.
	 */
	final double getCenterLongitude() {
		double centerLongitude = 0.0;
		String centerLongitudeString = preferences.loadStringPreferences("longitude_center");
		Log.d(logTag, "centerLongitudeString= " + centerLongitudeString);

		if (!centerLongitudeString.equals("")) {
			centerLongitude = Double.valueOf(centerLongitudeString).doubleValue();
		}

		return centerLongitude;
	}

	/**
	 * Stores the point without touching the label; setStartText shows it afterwards.
	 */
	public void setStartPoint(double latitude, double longitude) {
		startLat = latitude;
		startLng = longitude;
	}

	/**
	 * A null or empty text falls back to the stored coordinates rounded to four places. If
	 * setStartPoint has not run first, the label reads "0.0, 0.0".
	 */
	public void setStartText(String text) {

		if (text == null || text.equals("")) {
			startButton.setText(formatCoordinate(startLat, 4) + ", " + formatCoordinate(startLng, 4));
		} else {
			startButton.setText(text);
		}

	}

	/**
	 * Stores the end point only; the end button label changes through setEndText.
	 */
	public void setEndPoint(double latitude, double longitude) {
		endLat = latitude;
		endLng = longitude;
	}

	/**
	 * A null or empty text shows the end coordinates rounded to four places; any other text is
	 * shown as given.
	 */
	public void setEndText(String text) {

		if (text == null || text.equals("")) {
			endButton.setText(formatCoordinate(endLat, 4) + ", " + formatCoordinate(endLng, 4));
		} else {
			endButton.setText(text);
		}

	}
}
