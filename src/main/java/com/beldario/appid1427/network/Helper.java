/*
 * Turns a Retrofit response body into a String with StringConverter, logging each step at debug
 * level.
 */
package com.beldario.appid1427.network;

import android.util.Log;

import retrofit.client.Response;
import retrofit.converter.ConversionException;
import retrofit.mime.TypedInput;

public class Helper {

    static final String LOG_TAG = "Network Helper";

    /**
     * Returns null when the response is null, its body is null, or conversion throws
     * ConversionException; otherwise it returns the converted text.
     */
    public String getMyBodyString(Response response) {
        String body = null;
        if(response != null) {
            Log.d(LOG_TAG, "response = " + response);
            try {
                StringConverter stringConverter = new StringConverter();
                Log.d(LOG_TAG, "stringConverter = " + stringConverter);

                TypedInput typedInput = response.getBody();
                Log.d(LOG_TAG, "typedInput = " + typedInput);
                if(typedInput != null) {
                    body = stringConverter.fromBody(typedInput);
                    Log.d(LOG_TAG, "body = " + body);
                }


            } catch (ConversionException e) {
                Log.d(LOG_TAG, "ConversionException");
            }
        }

        return body;
    }

}
