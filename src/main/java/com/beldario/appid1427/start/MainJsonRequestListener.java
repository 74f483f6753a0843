package com.beldario.appid1427.start;

import android.util.Log;

import com.octo.android.robospice.c.a.e;
import com.octo.android.robospice.e.a.c_2;

import retrofit.client.Response;

/**
 * The RoboSpice path of the main JSON (below API 21): stops the spice service and hands the
 * parsed body, or null on failure, to the activity's launcher.
 */
final class MainJsonRequestListener implements c_2<Response> {

    final StartActivity activity;

    MainJsonRequestListener(StartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(e spiceException) {
        Log.d("StartActivity", "Main JSON request failed");
        activity.stopSpiceService();
        activity.launcher.handleResult(null);
    }

    @Override
    public void a(Response response) {
        activity.stopSpiceService();
        activity.launcher.handleResult(activity.parseResponse(response));
    }
}
