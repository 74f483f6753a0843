/*
 * An activity that finishes itself in onCreate, so it never shows anything.
 */
package com.beldario.appid1427.helper;

import android.app.Activity;
import android.os.Bundle;

public class NotificationActivity extends Activity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		finish();

	}
}
