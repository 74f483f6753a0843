/*
 * RoboSpice service that runs Yandex geocode requests: onCreate registers
 * AddressYandexSearchInterface, the Retrofit adapter targets the geocoder host, and
 * TimeoutUrlConnectionClient replaces the default HTTP client. Gson conversion is inherited from
 * RetrofitGsonSpiceService.
 */
package com.beldario.appid1427.network.address_search;

import com.beldario.appid1427.flights.TimeoutUrlConnectionClient;
import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;

public class AddressYandexSearchService extends RetrofitGsonSpiceService {

    public static final String BASE_URL = "http://geocode-maps.yandex.ru";

    @Override
    public void onCreate() {
        super.onCreate();

        addRetrofitInterface(AddressYandexSearchInterface.class);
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
