/*
 * Runs an address lookup off the main thread for the owning fragment. onPreExecute hides the hint
 * and shows the loader. doInBackground reads addresses from the address table, or from the
 * fragment's fallback source, and onPostExecute hides the loader again and fills the result list.
 * The task reads and writes the fragment's views, so loader must be set before execute is called;
 * hintView may be null.
 */
package com.beldario.appid1427.map_module;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.beldario.appid1427.database.AddressVirtualTable;
import com.beldario.appid1427.helper.MyPreferencesManager;

import java.util.HashMap;

/**
 * Loads addresses in the background and shows them sorted by distance.
 */
class AddressSearchTask extends AsyncTask<Void, Void, SparseArray<HashMap<String, String>>> {
	final AddressSearchFragment fragment;

	AddressSearchTask(AddressSearchFragment searchFragment) {
		fragment = searchFragment;
	}

	protected void showAddresses(SparseArray<HashMap<String, String>> addresses) {
		fragment.loader.setVisibility(View.GONE);
		MapHelper mapHelper = new MapHelper(new MyPreferencesManager(fragment.activity));
		// A null or empty result shows the fragment's no-results state instead of an adapter.
		if (addresses != null && addresses.size() > 0) {
			// Only the entry with key 0 decides the adapter. If it has an msa_address key, the
			// whole list uses the own-table adapter; otherwise the whole list uses the
			// search-by-address adapter.
			if (addresses.get(0).get("msa_address") != null) {
				Log.d("AddressSearchFragment", "result.size() = " + addresses.size());
				fragment.resultsList.setAdapter(new SearchAddressOwnTableAdapter(fragment.activity, mapHelper.sortByDistance(fragment.activity.locationHelper.getLocation(), addresses)));
			} else {
				fragment.resultsList.setAdapter(new SearchByAddressAdapter(fragment.activity, mapHelper.sortByDistance(fragment.activity.locationHelper.getLocation(), addresses)));
			}
		} else {
			fragment.showNoResults();
		}
	}

	protected SparseArray<HashMap<String, String>> loadAddresses(Void params[]){
		AddressVirtualTable addressTable = new AddressVirtualTable(fragment.activity, fragment.activity.mainDbFileName);
		SparseArray addresses;
		// When the table exists, the fragment searches it; otherwise the fragment's fallback
		// loader supplies the data. The table's database is closed on both paths before returning.
		if (addressTable.isTableExistsWithoutCreating())
			addresses = fragment.searchOwnTable(addressTable);
		else
			addresses = fragment.loadFallbackAddresses();
		addressTable.closeDatabase();
		return addresses;
	}

	@Override
	protected SparseArray<HashMap<String, String>> doInBackground(Void... params) {

		return loadAddresses(params);
	}

	@Override
	protected void onPostExecute(SparseArray<HashMap<String, String>> addresses) {
		showAddresses(addresses);
	}

	@Override
	protected void onPreExecute() {
		if (fragment.hintView != null)
			fragment.hintView.setVisibility(View.GONE);
		fragment.loader.setVisibility(View.VISIBLE);
	}
}
