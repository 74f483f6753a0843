/*
 * Declares one synchronous Retrofit GET that fetches the city list with a lang query parameter and
 * returns the raw Response.
 */
package com.beldario.appid1427.network.city_changer;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface CityChangerInterface {

    @GET("/appsRelations/api/getList/module/35561/v/1/")
    Response getCityList(@Query("lang") String lang);
}
