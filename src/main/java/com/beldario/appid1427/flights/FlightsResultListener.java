package com.beldario.appid1427.flights;

import android.util.Log;

import com.beldario.appid1427.network.FlightsGetResultContributor;

/**
 * Forwards the result of the request to the activity. Success hands over the list; failure calls
 * onResultsFailed with no retry.
 */
public final class FlightsResultListener implements com.octo.android.robospice.e.a.c_2<FlightsGetResultContributor.List> {
    final FlightsResultActivity activity;
    public FlightsResultListener(FlightsResultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void a(FlightsGetResultContributor.List result) {
        Log.d("FlightsResultActivity", "My Request success");
        this.activity.onResultsLoaded(result);
    }
    @Override
    public void a(com.octo.android.robospice.c.a.e spiceException) {
        Log.d("FlightsResultActivity", "My Request failed");
        this.activity.onResultsFailed();
    }
}
