/*
 * Lets the user find map categories and markers by name. onCreateView inflates the search layout,
 * wires keyboard and text listeners to the edit field, and shows either the category list or, in
 * routing mode, the result of searching for the empty query. Each text change calls search, which
 * either reloads the list or runs a background task. The task queries markers and categories from
 * the main database, sorts the markers by distance from the activity's location and shows the
 * merged result through SearchPoiAdapter. The fragment must be attached to a SearchActivity, whose
 * mode, database file name, location helper and pauseLocation it uses.
 */
package com.beldario.appid1427.map_module;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MainMenu;
import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.helper.ColorsManager;
import com.beldario.appid1427.helper.MyPreferencesManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.HashMap;

public class PoiSearchFragment extends Fragment {
	final String tag = "SearchPoiFragment";
	SearchActivity activity;
	EasyTracker tracker;
	View rootView;

	EditText searchEdit;
	ListView resultsList;
	TextView hintView;
	ProgressBar loader;
	LinearLayout toolbar;

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.d(tag, "onAttach");
		// The cast throws ClassCastException if the host is not a SearchActivity.
		this.activity = (SearchActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.d(tag, "onCreateView");

		tracker = EasyTracker.getInstance(activity);
		tracker.send(MapBuilder.createEvent("search", "poi search", "loads", null).build());

		// A view kept from an earlier onCreateView is first detached from its old parent, then
		// replaced by a fresh inflation.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// An InflateException is caught and ignored. rootView then keeps its earlier value, which
		// may be null, and in that case the block below wires nothing.
		try {
			rootView = inflater.inflate(R.layout.search_poi, container, false);
		} catch (InflateException e) {
		}

		if (rootView != null) {
			searchEdit = (EditText) rootView.findViewById(R.id.search_poi_edit_text);
				// This is the same Done handling as AddressEditorActionListener: it hides the
				// keyboard through the focused view's window token.
				searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager)activity.getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
							handled = true;
						}
						return handled;
					}
				});
				searchEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void afterTextChanged(Editable s) {
					}
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override public void onTextChanged(CharSequence s, int start, int before, int count) {
						// A "start search" event is sent at length 1 and the text itself at length
						// 4. Every change, including deletions, calls search.
						if(s.length() == 4) {
							tracker.send(MapBuilder.createEvent("search", "poi search by name",
					                        s.toString(), null).build());
						}
						if(s.length() == 1) {
							tracker.send(MapBuilder.createEvent("search", "poi search by name",
					                        "start search", null).build());
						}
						search(s.toString());
					}
				});
				resultsList = (ListView) rootView.findViewById(R.id.search_poi_listview);
				hintView = (TextView) rootView.findViewById(R.id.search_poi_hint);
				loader = (ProgressBar) rootView.findViewById(R.id.search_poi_loader);
				toolbar = (LinearLayout) rootView.findViewById(R.id.search_poi_toolbar);

				ColorsManager colorManager = new ColorsManager(activity);
				toolbar.setBackgroundColor(colorManager.getTitleColor());

				// The condition reduces to "mode is null or not routing", which loads the category
				// list. In routing mode, search("") runs the marker query instead.
				if((activity.mode == null) || (activity.mode != null && !activity.mode.equals("routing")))
					loadList();
				else
					search("");
			}
		return rootView;
	}

	/**
	 * Uses the map list table, ordered by name, with SearchPoiCategoriesAdapter when it exists.
	 * Otherwise it shows map-type main menu rows, ordered by title, with MarkersAdapter. In both
	 * cases the database is closed before the adapter is set.
	 */
	private void loadList() {
		MapList lists = new MapList(activity, activity.mainDbFileName);		
		SparseArray <HashMap<String, String>> allList = null;
		if(lists.isTableExists()) {
			allList = lists.select(new String[]{"map_id","map_name"}, "map_name ASC");
			SearchPoiCategoriesAdapter categoryAdapter = new SearchPoiCategoriesAdapter(activity, allList, false);
			lists.closeDatabase();
			resultsList.setAdapter(categoryAdapter);

		} else {
			MainMenu menu = new MainMenu(activity, activity.mainDbFileName);
			allList = menu.select(new String[]{"title", "button_id"}, "type=?",
					new String[]{"map"}, "title ASC");

			MarkersAdapter categoryAdapter = new MarkersAdapter(activity, allList);
			menu.closeDatabase();
			resultsList.setAdapter(categoryAdapter);
		}
	}

	/**
	 * An empty query outside routing mode only reloads the list; any other query runs the
	 * background search.
	 */
	final void search(final String query) {
		if(query.equals("") && ((activity.mode == null) || (activity.mode != null && !activity.mode.equals("routing")))) {
			loadList();
		} else {
			AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> task = new AsyncTask<Void, Void, SparseArray<HashMap<String, String>>>() {
				@Override
				protected SparseArray<HashMap<String, String>> doInBackground(Void... data) {
					Log.d(tag, "Start search");
					String lowerQuery = query.toLowerCase();
					String newQuery = "";
					if(!lowerQuery.equals("")) {
						// Two patterns cover letter case: the all-lowercase query, and the same
						// text with its first letter uppercased. For example, "CAFE" gives %cafe%
						// and %Cafe%. For an empty query newQuery stays empty, so both patterns
						// become %%, which matches every non-null name.
						newQuery = (lowerQuery.substring(0, 1).toUpperCase() + lowerQuery.substring(1));
						Log.d(tag, "newQuery= " + newQuery);
					}
					Log.d(tag, "Start search markers");
					MarkersTable table = new MarkersTable(activity, activity.mainDbFileName);
					SparseArray<HashMap<String, String>> markers = table.select(
							new String[]{"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "id", "map_id"},
							"name LIKE ? OR name LIKE ?", new String[]{"%"+lowerQuery+"%", "%"+newQuery+"%"},
							null, null, null, "250");
					table.closeDatabase();
					MyPreferencesManager pref = new MyPreferencesManager(activity);
					MapHelper mapHelper = new MapHelper(pref);
					// Each MarkerItem carries the marker's property map and its distance; both are
					// used in the merge below.
					MarkerItem[] markerItems = mapHelper.sortByDistance(activity.locationHelper.getLocation(), markers);

					Log.d(tag, "Start search categories");
					MapList lists = new MapList(activity, activity.mainDbFileName);
					SparseArray <HashMap<String, String>> result = new SparseArray <HashMap<String, String>>();
					// Categories are searched when the table exists and mode is null or set to
					// anything but "routing". At most 2 are returned.
					if(lists.isTableExists() && (activity.mode == null || !activity.mode.equals("routing"))) {
						result = lists.select(new String[]{"map_name", "map_id"},
								"map_name LIKE ? OR map_name LIKE ?", new String[]{"%"+lowerQuery+"%", "%"+newQuery+"%"},
								null, null, null, "2");
					}
					lists.closeDatabase();
					// The category count is the starting key for the markers appended below.
					int size = result.size();

					// With categories found, markers are appended in distance order, each with its
					// distance stored as a string; for example, 2 categories and 3 markers give
					// marker keys 2, 3 and 4. With no categories, the markers array from the query
					// is returned as is, without distances.
					if(size > 0) {
						for(int i = 0; i < markerItems.length; i++) {
							HashMap<String, String> propertie = markerItems[i].properties;
							propertie.put("distance", "" + markerItems[i].distance);
							result.append((size + i), propertie);
						}
					} else
						result = markers;

					return result;
				}
				protected void onPostExecute(SparseArray<HashMap<String, String>> result) {
					loader.setVisibility(View.GONE);

					Log.d(tag, "result.size()= " + result.size());

					if(result.size() > 0 ) {
						SearchPoiAdapter listAdapter = new SearchPoiAdapter(activity, result);
						resultsList.setAdapter(listAdapter);
					} else {
						// An empty result clears the list by removing its adapter.
						resultsList.setAdapter(null);
					}
				}
				protected void onPreExecute() {
					Log.d(tag, "Loader is VISIBLE 1");
					loader.setVisibility(View.VISIBLE);
					Log.d(tag, "Loader is VISIBLE 2");
				}
			};

			// From Honeycomb on, execute runs tasks one at a time, so the thread pool executor
			// lets searches from successive keystrokes overlap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{null});
			} else {
				task.execute();
			}

			// In routing mode with an empty query, the category list shows at once and is replaced
			// when the task's onPostExecute sets its own adapter.
			if(query.equals("")) {
				loadList ();
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		// activity is still null if the fragment pauses before onAttach.
		if (activity != null) {
			activity.pauseLocation();
		}
	}
}
