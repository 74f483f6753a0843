package com.beldario.appid1427.map_module;

import android.view.View;

class AddressFocusChangeListener implements View.OnFocusChangeListener {
	final AddressSearchFragment fragment;

	AddressFocusChangeListener(AddressSearchFragment addresssearchfragment) {
		fragment = addresssearchfragment;
	}

	@Override
	public void onFocusChange(View view, boolean flag) {
		// Runs on both gaining and losing focus, because flag is not checked.
		if (fragment.searchEdit.isFocusableInTouchMode())
			fragment.onFocused();
	}
}
