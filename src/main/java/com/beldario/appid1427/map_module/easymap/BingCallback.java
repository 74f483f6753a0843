/*
 * Receives the outcome of a Bing address search request and hands it to EasyMapActivity. A success
 * forwards the raw response to onAddressSearchResult tagged with engine 1, while a failure goes to
 * the activity's searchController through onBingFailed.
 */
package com.beldario.appid1427.map_module.easymap;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

/**
 * Listener for the Retrofit request
 * Native Bing address search
 *
 */
final class BingCallback implements RequestListener<Response> {

    final EasyMapActivity activity;

    BingCallback(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        Log.d("EasyMapActivity", "Bing Error");
        // Unlike the Yandex listener, a failure here does not go through onAddressSearchResult.
        activity.searchController.onBingFailed();
    }

    @Override
    public void onRequestSuccess(Response response) {
        Log.d("EasyMapActivity", "Bing OK");
        activity.onAddressSearchResult(response, 1);
    }

}
