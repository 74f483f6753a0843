/*
 * A dialog button listener whose click does nothing beyond the dialog's own default handling.
 */
package com.beldario.appid1427.map_module;

import android.content.DialogInterface;

class EmptyDialogClickListener implements android.content.DialogInterface.OnClickListener {
	final AddressSearchFragment fragment;

	EmptyDialogClickListener(AddressSearchFragment searchFragment) {
		fragment = searchFragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
