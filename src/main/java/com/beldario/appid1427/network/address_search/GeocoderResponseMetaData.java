package com.beldario.appid1427.network.address_search;

/**
 * Yandex geocoder answer metadata: the request text, how many places were found, how many returned.
 */
public class GeocoderResponseMetaData {

    private String request;

    private String found;

    private String results;

    public String getRequest() {
        return request;
    }

    public String getFound() {
        return found;
    }

    public String getResults() {
        return results;
    }
}
