/*
 * Hides the soft keyboard when the IME Done action is pressed in the text field this listener is
 * set on, and reports the action as handled only in that case.
 */
package com.beldario.appid1427.map_module;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class AddressEditorActionListener implements TextView.OnEditorActionListener {
	final AddressSearchFragment fragment;

	AddressEditorActionListener(AddressSearchFragment searchFragment) {
		fragment = searchFragment;
	}

	@Override
	public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
		boolean handled = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			InputMethodManager inputMethodManager = (InputMethodManager) fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			View view = fragment.activity.getCurrentFocus();
			// The keyboard is hidden through the window token of whatever view currently has focus
			// in the fragment's activity. Any other action id returns false, so the editor's
			// default handling still runs.
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			handled = true;
		}
		return handled;
	}
}
