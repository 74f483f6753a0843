/*
 * Carries a RoboSpice request that returns a raw Retrofit Response back into RegionBindActivity.
 * Either outcome hides the activity's loader first. A failure falls back to
 * activity.loadSavedRegions(), and a success passes the response through activity.parseResponse
 * and shows the result with showNearestRegion.
 */
package com.beldario.appid1427.binder_module;

import android.util.Log;
import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

final class RegionBindRequestListener implements RequestListener<Response> {

	final RegionBindActivity activity;
	
	RegionBindRequestListener(RegionBindActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onRequestFailure(SpiceException spiceException) {
		
		activity.loader.setVisibility(View.GONE);
		
		Log.d("RegionBindActivity", "My Request failed");
		
		activity.loadSavedRegions();
		
	}

	@Override
	public void onRequestSuccess(Response response) {
		
		Log.d("RegionBindActivity", "My Request success");
		
		activity.loader.setVisibility(View.GONE);
		
		Object nearestRegion = activity.parseResponse(response);
		
		activity.showNearestRegion(nearestRegion);
	}

}
