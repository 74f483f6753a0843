/*
 * Handles the IP address request in the same way as the plain search listener, but each outcome
 * continues into a search. A parsed result goes to onIpAddressReceivedAndStart, and failures call
 * fetchIpAddressAndSearch.
 */
package com.beldario.appid1427.flights;

import android.util.Log;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

final class FlightsSearchRetryListener implements RequestListener<String> {
    final FlightsSearchActivity activity;
    int retriesLeft = 3;
    FlightsSearchRetryListener(FlightsSearchActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onRequestFailure(SpiceException spiceException) {
        Log.d("FlightsSearchActivity", "Request fail");
        // At most three request failures in a row lead to a refetch. After the counter reaches
        // zero, further failures are only logged until a success restores it to three.
        if(this.retriesLeft != 0) {
            this.activity.fetchIpAddressAndSearch();
            this.retriesLeft--;
        }
    }
    @Override
    public void onRequestSuccess(String ipResult) {
        Log.d("FlightsSearchActivity", "Request success");
        this.retriesLeft = 3;
        org.json.simple.parser.JSONParser jsonParser =  new org.json.simple.parser.JSONParser();
        if(ipResult != null) {
            try {
                activity.onIpAddressReceivedAndStart(jsonParser.parse(ipResult));
            } catch (org.json.simple.parser.ParseException pe) {
                this.activity.fetchIpAddressAndSearch();
            }
        }
    }
}
