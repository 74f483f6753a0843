/*
 * Supplies the Retrofit setup for main menu requests: the base server URL and the interface
 * registration that lets MainJsonRequest's getService() return a MainJsonInterface. Every adapter
 * it builds uses TimeoutUrlConnectionClient instead of the default client.
 */
package com.beldario.appid1427.network.start;

import com.beldario.appid1427.flights.TimeoutUrlConnectionClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class MainJsonService extends RetrofitGsonSpiceService {

    @Override
    protected String getServerUrl() {
        return "http://api.mapapps.example";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered after super.onCreate() so the interface is available before requests run.
        addRetrofitInterface(MainJsonInterface.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        builder.setClient(new TimeoutUrlConnectionClient());
        return builder;
    }
}
