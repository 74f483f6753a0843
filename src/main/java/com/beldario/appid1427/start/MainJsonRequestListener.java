package com.beldario.appid1427.start;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

/**
 * The RoboSpice path of the main JSON (below API 21): stops the spice service and hands the
 * parsed body, or null on failure, to the activity's launcher.
 */
final class MainJsonRequestListener implements RequestListener<Response> {

    final StartActivity activity;

    MainJsonRequestListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d("StartActivity", "Main JSON request failed");
        activity.stopSpiceService();
        activity.launcher.handleResult(null);
    }

    @Override
    public void onRequestSuccess(Response response) {
        activity.stopSpiceService();
        activity.launcher.handleResult(activity.parseResponse(response));
    }
}
