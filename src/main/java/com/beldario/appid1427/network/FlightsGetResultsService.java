/*
 * RoboSpice service that runs flight-result requests: onCreate registers
 * FlightsGetResultInterface, the Retrofit adapter targets the flight API host, and
 * TimeoutUrlConnectionClient replaces the default HTTP client. Gson conversion comes from
 * RetrofitGsonSpiceService.
 */
package com.beldario.appid1427.network;

import com.beldario.appid1427.flights.TimeoutUrlConnectionClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class FlightsGetResultsService extends RetrofitGsonSpiceService {

    private static final String BASE_URL = "http://api.travelpayouts.com";

    @Override
    public void onCreate() {
        super.onCreate();

        addRetrofitInterface(FlightsGetResultInterface.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        builder.setClient(new TimeoutUrlConnectionClient());
        return builder;
    }

    @Override
    protected String getServerUrl() {
        return BASE_URL;
    }

}
