package com.beldario.appid1427.map_module;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1427.database.AddressVirtualTable;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.util.HashMap;

/**
 * Loads addresses in the background and shows them sorted by distance. Visibility 8 is View.GONE
 * and 0 is View.VISIBLE.
 */
class AddressSearchTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {
	final AddressSearchFragment fragment;

	AddressSearchTask(AddressSearchFragment addresssearchfragment) {
		fragment = addresssearchfragment;
	}

	protected void showAddresses(SparseArray<HashMap<String, String>> sparsearray) {
		fragment.loader.setVisibility(8);
		MyPreferencesManager mypreferencesmanager = new MyPreferencesManager(fragment.activity);
		MapHelper maphelper = new MapHelper(mypreferencesmanager);
		// A null or empty result shows the no-results view.
		if (sparsearray != null && sparsearray.size() > 0) {
			// Only the entry at key 0 is checked. Its "msa_address" picks the adapter for the
			// whole result, so key 0 must exist and all rows must share one format.
			if (sparsearray.get(0).get("msa_address") != null) {
				Log.d("AddressSearchFragment", "result.size() = " + sparsearray.size());
				SearchAddressOwnTableAdapter searchaddressowntableadapter = new SearchAddressOwnTableAdapter(fragment.activity, maphelper.sortByDistance(fragment.activity.locationHelper.getLocation(), sparsearray));
				fragment.resultsList.setAdapter(searchaddressowntableadapter);
			} else {
				SearchByAddressAdapter searchbyaddressadapter = new SearchByAddressAdapter(fragment.activity, maphelper.sortByDistance(fragment.activity.locationHelper.getLocation(), sparsearray));
				fragment.resultsList.setAdapter(searchbyaddressadapter);
			}
		} else {
			fragment.showNoResults();
		}
	}

	protected SparseArray<HashMap<String, String>> loadAddresses(Void avoid[]){
		AddressVirtualTable addressvirtualtable = new AddressVirtualTable(fragment.activity, fragment.activity.mainDbFileName);
		SparseArray sparsearray;
		// The own address table is used when it exists. Otherwise it falls back to
		// loadFallbackAddresses.
		if (addressvirtualtable.isTableExistsWithoutCreating())
			sparsearray = fragment.searchOwnTable(addressvirtualtable);
		else
			sparsearray = fragment.loadFallbackAddresses();
		addressvirtualtable.closeDatabase();
		return sparsearray;
	}

	@Override
	protected SparseArray<HashMap<String, String>> doInBackground(Void... avoid) {

		return loadAddresses(avoid);
	}

	@Override
	protected void onPostExecute(SparseArray<HashMap<String, String>> sparse) {
		showAddresses(sparse);
	}

	@Override
	protected void onPreExecute() {
		// hintView may be null here. loader must not be.
		if (fragment.hintView != null)
			fragment.hintView.setVisibility(8);
		fragment.loader.setVisibility(0);
	}
}
