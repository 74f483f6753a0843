/*
 * Wraps the main menu call as a RoboSpice request. It keeps the app id given at construction, and
 * when run it sends action getMainMenu with the current locale's language and that id.
 */
package com.beldario.appid1427.network.start;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;

import retrofit.client.Response;

public class MainJsonRequest extends RetrofitSpiceRequest<Response, MainJsonInterface> {

    String appId;

    public MainJsonRequest(String appId) {
        super(Response.class, MainJsonInterface.class);
        this.appId = appId;
    }

    @Override
    public Response loadDataFromNetwork() {
        String lang = Locale.getDefault().getLanguage();
        return getService().getMainJson("getMainMenu", lang, appId);
    }
}
