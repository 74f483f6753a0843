package com.beldario.appid1427.map_module;

import android.content.DialogInterface;

/**
 * Does nothing, so its dialog button only closes the dialog.
 */
class EmptyDialogClickListener implements android.content.DialogInterface.OnClickListener {
	final AddressSearchFragment fragment;

	EmptyDialogClickListener(AddressSearchFragment addresssearchfragment) {
		fragment = addresssearchfragment;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i) {
	}
}
