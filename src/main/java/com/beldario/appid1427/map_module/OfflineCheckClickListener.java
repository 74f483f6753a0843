/*
 * Selects offline search on click: it sends an analytics event, unchecks the online box and turns
 * it white, then checks the offline box and highlights it in Lavender, so AddressTextWatcher
 * routes queries to searchOffline.
 */
package com.beldario.appid1427.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1427.R;
import com.google.analytics.tracking.android.MapBuilder;

class OfflineCheckClickListener implements View.OnClickListener {
	final AddressSearchFragment fragment;

	OfflineCheckClickListener(AddressSearchFragment addressSearchFragment) {
		fragment = addressSearchFragment;
	}

	@Override
	public void onClick(View view) {
		fragment.tracker.send(MapBuilder.createEvent("search", "address search", "offline check", null).build());
		fragment.onlineCheck.setChecked(false);
		fragment.offlineCheck.setBackgroundColor(fragment.getResources().getColor(R.color.Lavender));
		fragment.onlineCheck.setBackgroundColor(Color.WHITE);
		fragment.offlineCheck.setChecked(true);
	}
}
