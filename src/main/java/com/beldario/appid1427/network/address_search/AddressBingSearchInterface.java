/*
 * Retrofit GET on the Bing Maps Locations endpoint; all five arguments become query parameters,
 * and the raw retrofit Response is returned unparsed.
 */
package com.beldario.appid1427.network.address_search;

import retrofit.http.GET;
import retrofit.http.Query;

public interface AddressBingSearchInterface {

    @GET("/REST/v1/Locations/")
    retrofit.client.Response findLocations(@Query("query") String location, @Query("userLocation") String latitudeLongitude,
                        @Query("culture") String language, @Query("key") String key, @Query("maxResults") String maxCountResult);

}
