package com.beldario.appid1427.invitation;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

import com.beldario.appid1427.R;
import com.beldario.appid1427.map_module.BaseMapActivity;
import com.beldario.appid1427.map_module.MapActivity;
import com.beldario.appid1427.start.TouristOrResidentActivity;

import java.util.HashMap;

/**
 * The offers (IntentChooser "invitation", the drawer item and the offers notification) as a list
 * and on the map. Until the user has said who they are, all offers show and the question is asked.
 */
public class InvitationMapActivity extends BaseMapActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null && !myPreferencesManager.loadBooleanPreferences("is_invitation_set")) {
			startActivity(new Intent(this, TouristOrResidentActivity.class));
		}
	}

	@Override
	protected SparseArray<HashMap<String, String>> getMapItems() {
		mapItems = InvitationService.selectOffers(this, MapActivity.COLUMNS);
		return mapItems;
	}

	@Override
	public void setActionBarTitle() {
		getSupportActionBar().setTitle(getString(R.string.offers));
	}
}
