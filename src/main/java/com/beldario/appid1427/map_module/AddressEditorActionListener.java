package com.beldario.appid1427.map_module;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AddressEditorActionListener implements TextView.OnEditorActionListener {
	final AddressSearchFragment fragment;

	AddressEditorActionListener(AddressSearchFragment searchFragment) {
		fragment = searchFragment;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		// Returning true consumes the action. Any other action is left to the default handling.
		boolean handled = false;
		// 6 is the IME "done" action
		if (actionId == 6) {
			// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
			InputMethodManager inputMethodManager = (InputMethodManager) fragment.activity.getSystemService("input_method");
			View view = fragment.activity.getCurrentFocus();
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			handled = true;
		}
		return handled;
	}
}
