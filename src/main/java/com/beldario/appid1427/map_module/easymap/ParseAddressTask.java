/*
 * Parses the body of an online address search in the background and appends the resulting places
 * to the owner's item list. engine 1 selects BingResultParser, and any other value uses
 * YandexResultParser. Each GeoPlace becomes a PlaceItem whose name and address are both the place
 * address, and the list is reversed before it is returned. onPostExecute adds the items and always
 * calls showItems(false), so the list is redrawn even when parsing yields nothing.
 */
package com.beldario.appid1427.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1427.map_module.GeoPlace;
import com.beldario.appid1427.map_module.PlaceItem;
import com.beldario.appid1427.network.address_search.BingResultParser;
import com.beldario.appid1427.network.address_search.YandexResultParser;

import java.util.ArrayList;
import java.util.Collections;

class ParseAddressTask extends AsyncTask<Void,Void,ArrayList<PlaceItem>> {

    final EasyMapController owner;
    final String responseText;
    final int engine;

    ParseAddressTask(EasyMapController owner, String responseText, int engine) {
        this.owner = owner;
        this.responseText = responseText;
        this.engine = engine;
    }

    @Override
    protected ArrayList<PlaceItem> doInBackground(Void... params) {
        ArrayList<PlaceItem> items = null;
        // A null responseText yields null; onPostExecute then redraws the list unchanged.
        if (responseText != null) {
            ArrayList<GeoPlace> places;
            if (engine == 1) {
                places = new BingResultParser().parseBingAddress(responseText);
            } else {
                places = new YandexResultParser().parseYandexAddress(responseText);
            }
            if (places != null && places.size() > 0) {
                items = new ArrayList<>();
                for (GeoPlace place : places) {
                    PlaceItem item = new PlaceItem();
                    Double coordinate = place.getLatitude();
                    // A coordinate of exactly 0 is treated as absent and left unset on the item.
                    if (coordinate != 0) {
                        item.setLatitude(coordinate);
                    }
                    coordinate = place.getLongitude();
                    if (coordinate != 0) {
                        item.setLongitude(coordinate);
                    }
                    if (place.getAddress() != null) {
                        item.setAddress(place.getAddress());
                        item.setName(place.getAddress());
                    }
                    items.add(item);
                }
                // Reversal flips the parser order: parsed places A, B, C are added as C, B, A.
                Collections.reverse(items);
            } else {
                // Null or empty parser output leaves items null, so nothing is added.
                Log.d("EasyMapActivity", "Parser is null");
            }
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<PlaceItem> items) {
        if (items != null) {
            for (PlaceItem item : items) {
                owner.items.add(item);
            }
        }
        owner.showItems(false);
    }

}
