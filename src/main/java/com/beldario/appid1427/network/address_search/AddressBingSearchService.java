/*
 * RoboSpice service that runs Bing location requests: onCreate registers
 * AddressBingSearchInterface, the Retrofit adapter targets the Bing Maps host, and
 * TimeoutUrlConnectionClient replaces the default HTTP client. Gson conversion is inherited from
 * RetrofitGsonSpiceService.
 */
package com.beldario.appid1427.network.address_search;

import com.beldario.appid1427.flights.TimeoutUrlConnectionClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class AddressBingSearchService extends RetrofitGsonSpiceService {

    public static final String BASE_URL = "http://dev.virtualearth.net";

    @Override
    public void onCreate() {
        super.onCreate();

        addRetrofitInterface(AddressBingSearchInterface.class);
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
