package com.beldario.appid1427.map_module;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AddressEditorActionListener implements TextView.OnEditorActionListener {
	final AddressSearchFragment fragment;

	AddressEditorActionListener(AddressSearchFragment addresssearchfragment) {
		fragment = addresssearchfragment;
	}

	@Override
	public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
		// Returning true consumes the action. Any other action is left to the default handling.
		boolean flag = false;
		// 6 is the IME "done" action
		if (i == 6) {
			// "input_method" is the value of Context.INPUT_METHOD_SERVICE.
			InputMethodManager inputmethodmanager = (InputMethodManager) fragment.activity.getSystemService("input_method");
			View view = fragment.activity.getCurrentFocus();
			inputmethodmanager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			flag = true;
		}
		return flag;
	}
}
