/*
 * Receives the outcome of the flight results request and hands it to the owning results screen. A
 * loaded list goes to onResultsLoaded and any request failure goes to onResultsFailed, each after
 * a debug log line.
 */
package com.beldario.appid1427.flights;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import com.beldario.appid1427.network.FlightsGetResult;

public final class FlightsResultListener implements RequestListener<FlightsGetResult.List> {
    final FlightsResultActivity activity;
    public FlightsResultListener(FlightsResultActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onRequestSuccess(FlightsGetResult.List result) {
        Log.d("FlightsResultActivity", "My Request success");
        this.activity.onResultsLoaded(result);
    }
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d("FlightsResultActivity", "My Request failed");
        this.activity.onResultsFailed();
    }
}
