/*
 * Retrofit GET on the geocoder's 1.x path; all six arguments become query parameters, and the
 * unparsed retrofit Response is returned.
 */
package com.beldario.appid1427.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressYandexSearchInterface {

    @GET("/1.x/")
    retrofit.client.Response geocode(@Query("geocode") String location, @Query("format") String format,
                        @Query("ll") String lonLat, @Query("spn") String spn, @Query("lang") String lang,
                        @Query("results") String maxResultCount);

}
