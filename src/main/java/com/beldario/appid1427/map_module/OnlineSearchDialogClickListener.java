/*
 * A dialog button listener that runs the fragment's online search, whichever button was pressed
 * and whatever the check boxes show.
 */
package com.beldario.appid1427.map_module;

import android.content.DialogInterface;

class OnlineSearchDialogClickListener implements android.content.DialogInterface.OnClickListener {
	final AddressSearchFragment fragment;

	OnlineSearchDialogClickListener(AddressSearchFragment addressSearchFragment) {
		fragment = addressSearchFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int i) {
		fragment.searchOnline();
	}
}
