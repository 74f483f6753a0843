package com.beldario.appid1427.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class FlightsGetResultsRequest extends RetrofitSpiceRequest<FlightsGetResultContributor.List, FlightsGetResultInterface> {

    private String searchId;

    public FlightsGetResultsRequest(String searchId) {
        super(FlightsGetResultContributor.List.class, FlightsGetResultInterface.class);
        this.searchId = searchId;
    }

    @Override
    public FlightsGetResultContributor.List loadDataFromNetwork() {
        return getService().getResults(searchId);
    }

}
