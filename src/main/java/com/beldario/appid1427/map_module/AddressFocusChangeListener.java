package com.beldario.appid1427.map_module;

import android.view.View;

class AddressFocusChangeListener implements View.OnFocusChangeListener {
	final AddressSearchFragment fragment;

	AddressFocusChangeListener(AddressSearchFragment searchFragment) {
		fragment = searchFragment;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Runs on both gaining and losing focus, because hasFocus is not checked.
		if (fragment.searchEdit.isFocusableInTouchMode())
			fragment.onFocused();
	}
}
