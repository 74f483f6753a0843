/*
 * Supplies the Retrofit setup for city list requests: the base server URL and the interface
 * registration that lets CityChangerRequest's getService() return a CityChangerInterface. Every
 * adapter it builds uses TimeoutUrlConnectionClient in place of the default HTTP client.
 */
package com.beldario.appid1427.network.city_changer;

import com.beldario.appid1427.flights.TimeoutUrlConnectionClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class CityChangerService extends RetrofitGsonSpiceService {

    @Override
    protected String getServerUrl() {
        return "http://mapapps.example";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The interface is registered after super.onCreate() so that it is in place before any
        // request asks for it.
        addRetrofitInterface(CityChangerInterface.class);
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        RestAdapter.Builder builder = super.createRestAdapterBuilder();
        builder.setClient(new TimeoutUrlConnectionClient());
        return builder;
    }
}
