/*
 * Selects online search on click: it sends an analytics event, checks the online box and
 * highlights it in Lavender, then turns the offline box white and unchecks it, so typed queries go
 * to searchOnline.
 */
package com.beldario.appid1427.map_module;

import android.graphics.Color;
import android.view.View;

import com.beldario.appid1427.R;
import com.google.analytics.tracking.android.MapBuilder;

class OnlineCheckClickListener implements View.OnClickListener {
	final AddressSearchFragment fragment;

	OnlineCheckClickListener(AddressSearchFragment addressSearchFragment) {
		fragment = addressSearchFragment;
	}

	@Override
	public void onClick(View view) {
		fragment.tracker.send(MapBuilder.createEvent("search", "address search", "online check", null).build());
		fragment.onlineCheck.setChecked(true);
		fragment.onlineCheck.setBackgroundColor(fragment.getResources().getColor(R.color.Lavender));
		fragment.offlineCheck.setBackgroundColor(Color.WHITE);
		fragment.offlineCheck.setChecked(false);
	}
}
