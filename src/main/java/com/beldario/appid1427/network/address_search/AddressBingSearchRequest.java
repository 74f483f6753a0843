/*
 * RoboSpice request for a Bing location lookup: it stores the query text and the user location,
 * then at run time adds the device language, one entry picked at random from keys, and a cap of
 * two results.
 */
package com.beldario.appid1427.network.address_search;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import java.util.Locale;
import java.util.Random;

public class AddressBingSearchRequest extends RetrofitSpiceRequest<retrofit.client.Response, AddressBingSearchInterface> {

    String key1 = "YOUR_BING_MAPS_KEY_1";

    String key2 = "YOUR_BING_MAPS_KEY_2";

    String key3 = "YOUR_BING_MAPS_KEY_3";

    public String[] keys = new String[]{key1, key2, key3};
    String query;
    String userLocation;

    public AddressBingSearchRequest(String query, String userLocation) {
        super(retrofit.client.Response.class, AddressBingSearchInterface.class);

        this.query = query;
        this.userLocation = userLocation;
    }

    /**
     * Returns a value from min to max inclusive; randInt(0, 2) calls nextInt(3) and yields 0, 1 or
     * 2, which are exactly the valid indexes of the three-element keys array.
     */
    private int randInt(int min, int max) {
        Random rand = new Random();

        // nextInt is normally exclusive of the top value,
        // so add 1 to make it inclusive
        return rand.nextInt((max - min) + 1) + min;
    }

    @Override
    public retrofit.client.Response loadDataFromNetwork() {

        String currentLocaleString = Locale.getDefault().getLanguage();
        int index = randInt(0, 2);
        return getService().findLocations(this.query, this.userLocation, currentLocaleString, keys[index], "2");
    }

}
