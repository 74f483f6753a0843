/*
 * RoboSpice request that keeps a search id and, when run, passes it to
 * FlightsGetResultInterface.getResults, returning the FlightsGetResult.List that the call
 * produces.
 */
package com.beldario.appid1427.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FlightsGetResultsRequest extends RetrofitSpiceRequest<FlightsGetResult.List, FlightsGetResultInterface> {

    private String searchId;

    public FlightsGetResultsRequest(String searchId) {
        // These two classes tell RoboSpice the result type and which registered Retrofit interface
        // getService() must supply.
        super(FlightsGetResult.List.class, FlightsGetResultInterface.class);
        this.searchId = searchId;
    }

    @Override
    public FlightsGetResult.List loadDataFromNetwork() {
        return getService().getResults(searchId);
    }

}
