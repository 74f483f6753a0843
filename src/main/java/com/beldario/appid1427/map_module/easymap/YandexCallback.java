/*
 * Forwards the outcome of a Yandex address search to EasyMapActivity.onAddressSearchResult with
 * engine 0. A successful response is passed as is, and a failure is reported as a null response.
 */
package com.beldario.appid1427.map_module.easymap;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import retrofit.client.Response;

/**
 * Listener for the Retrofit request
 * Native Yandex address search
 *
 */
final class YandexCallback implements RequestListener<Response> {

    final EasyMapActivity activity;

    YandexCallback(EasyMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRequestFailure(SpiceException e) {
        // Unlike the Bing listener, a failure goes through the same result path, with a null
        // response, rather than to the search controller.
        activity.onAddressSearchResult(null, 0);
    }

    @Override
    public void onRequestSuccess(Response response) {
        activity.onAddressSearchResult(response, 0);
    }

}
