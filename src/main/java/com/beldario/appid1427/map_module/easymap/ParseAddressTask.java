package com.beldario.appid1427.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1427.map_module.GeoPlace;
import com.beldario.appid1427.map_module.PlaceItem;
import com.beldario.appid1427.network.address_search.BingResultParser;
import com.beldario.appid1427.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Parses raw search-engine output into items off the UI thread and appends them to owner.items.
 */
class ParseAddressTask extends AsyncTask<Void,Void,ArrayList<PlaceItem>> {

    final EasyMapController owner;
    final String query;
    final int engine;

    ParseAddressTask(EasyMapController owner, String query, int engine) {
        this.owner = owner;
        this.query = query;
        this.engine = engine;
    }

    @Override
    protected ArrayList<PlaceItem> doInBackground(Void... params) {
        ArrayList<PlaceItem> adr = null;
        // A null query yields null; onPostExecute then redraws the list unchanged.
        if (query != null) {
            ArrayList<GeoPlace> places;
            // Only engine 1 selects Bing; any other value is parsed as Yandex.
            if (engine == 1) {
                places = new BingResultParser().parseBingAddress(query);
            } else {
                places = new YandexResultParser().parseYandexAddress(query);
            }
            if (places != null && places.size() > 0) {
                adr = new ArrayList<>();
                for (GeoPlace place : places) {
                    PlaceItem item = new PlaceItem();
                    Double dbl = place.getLatitude();
                    // Zero coordinates are not copied, leaving the PlaceItem default.
                    if (dbl != 0) {
                        item.setLatitude(dbl);
                    }
                    dbl = place.getLongitude();
                    if (dbl != 0) {
                        item.setLongitude(dbl);
                    }
                    // The address doubles as the display name; a null address leaves both unset.
                    if (place.getAddress() != null) {
                        item.setAddress(place.getAddress());
                        item.setName(place.getAddress());
                    }
                    adr.add(item);
                }
                // The parsed order is reversed before appending: A, B, C become C, B, A.
                Collections.reverse(adr);
            } else {
                Log.d("EasyMapActivity", "Parser is null");
            }
        }
        return adr;
    }

    @Override
    protected void onPostExecute(ArrayList<PlaceItem> adr) {
        if (adr != null) {
            // Results are appended after any items already in the list.
            for (PlaceItem item : adr) {
                owner.items.add(item);
            }
        }
        owner.showItems(false);
    }

}
