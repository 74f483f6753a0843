/*
 * Keeps the fragment's query in step with the text field and starts a search on every change once
 * the text is longer than three characters.
 */
package com.beldario.appid1427.map_module;

import android.text.Editable;
import android.text.TextWatcher;

import com.google.analytics.tracking.android.MapBuilder;

class AddressTextWatcher implements TextWatcher {
	final AddressSearchFragment fragment;

	AddressTextWatcher(AddressSearchFragment searchFragment) {
		fragment = searchFragment;
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fragment.query = s.toString();
		// The analytics event fires only at exactly six characters, so pasting a longer string
		// skips it.
		if (fragment.query.length() == 6)
			fragment.tracker.send(MapBuilder.createEvent("search", "address search by name", fragment.query, null).build());
		if (fragment.query.length() > 3) {
			// The offline check box picks the search path.
			if (fragment.offlineCheck.isChecked())
				fragment.searchOffline();
			else
				fragment.searchOnline();
		}
	}
}
