package com.beldario.appid1427.map_module;

import android.view.View;

import com.beldario.appid1427.R;

/**
 * Keeps the two boxes exclusive: online checked and highlighted, offline cleared.
 */
class OnlineCheckClickListener implements View.OnClickListener {
	final AddressSearchFragment fragment;

	OnlineCheckClickListener(AddressSearchFragment addresssearchfragment) {
		fragment = addresssearchfragment;
	}

	@Override
	public void onClick(View view) {
		fragment.tracker.a(com.google.b.a.a.ak.a("search", "address search", "online check", null).a());
		fragment.onlineCheck.setChecked(true);
		fragment.onlineCheck.setBackgroundColor(fragment.getResources().getColor(R.color.Lavender));
		// -1 is the ARGB int 0xFFFFFFFF, opaque white.
		fragment.offlineCheck.setBackgroundColor(-1);
		fragment.offlineCheck.setChecked(false);
	}
}
