/*
 * Declares one synchronous Retrofit GET to api.php that sends action, lang and appId as query
 * parameters and returns the raw Response.
 */
package com.beldario.appid1427.network.start;

import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;

public interface MainJsonInterface {

    @GET("/api.php")
    Response getMainJson(@Query("action") String action,
                         @Query("lang") String lang,
                         @Query("appId") String appId);
}
