/*
 * Hosts the premium purchase flow. onCreate builds a BillingHelper, which binds the billing
 * service, then schedules a delayed ownership check and shows the buy dialog at once.
 * onActivityResult hands the purchase screen's result back to the helper, and onDestroy unbinds.
 */
package com.beldario.appid1427.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1427.helper.MyPreferencesManager;

public class BillingActivity extends Activity {
	private final String tag = "BillingActivity";
	
	BillingHelper helper;
	private EasyTracker tracker;
	private MyPreferencesManager preferences;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1001 is the request code BillingHelper passes to startIntentSenderForResult, so only the
		// purchase screen's result reaches the helper.
		if (requestCode == 1001) {
			helper.handlePurchaseResult(resultCode, data);
		}
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		tracker = EasyTracker.getInstance(this);
		preferences = new MyPreferencesManager(this);
		tracker.send(MapBuilder.createEvent("billing activity", "loads", "loads", null).build());
		helper = new BillingHelper(this, true);
		helper.scheduleCheck();
		helper.showPurchaseDialog();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (helper.service != null) {
			unbindService(helper.serviceConnection);
		}
	}
}
