/*
 * Retrofit endpoint mapping a search uuid to a GET of flight search results, converted into
 * FlightsGetResult.List.
 */
package com.beldario.appid1427.network;

import retrofit.http.GET;
import retrofit.http.Query;

public interface FlightsGetResultInterface {

    @GET("/v1/flight_search_results")
    FlightsGetResult.List getResults(@Query("uuid") String uid);

}
