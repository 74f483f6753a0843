/*
 * Wraps the city list call as a RoboSpice request. When the spice service runs it, it reads the
 * default locale's language code at that moment and passes it to CityChangerInterface, returning
 * the unparsed Response.
 */
package com.beldario.appid1427.network.city_changer;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class CityChangerRequest extends RetrofitSpiceRequest<Response, CityChangerInterface> {

    public CityChangerRequest() {
        super(Response.class, CityChangerInterface.class);
    }

    @Override
    public Response loadDataFromNetwork() {
        String lang = Locale.getDefault().getLanguage();
        return getService().getCityList(lang);
    }
}
