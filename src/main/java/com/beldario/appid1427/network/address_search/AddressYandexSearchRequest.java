/*
 * RoboSpice request that runs a geocode lookup with JSON format, a "5,5" span and at most two
 * results.
 */
package com.beldario.appid1427.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

public class AddressYandexSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressYandexSearchInterface> {

    private String query;
    private String ll;
    private String lang;

    public AddressYandexSearchRequest(String query, String lat, String lon, String lang) {
        super(retrofit.client.Response.class, AddressYandexSearchInterface.class);
        this.query = query;
        // Longitude comes first, so lat "55.7" and lon "37.6" give "37.6,55.7".
        this.ll = lon + "," + lat;
        this.lang = lang;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {
        return this.getService().geocode(query, "json", ll, "5,5", lang, "2");
    }

}
