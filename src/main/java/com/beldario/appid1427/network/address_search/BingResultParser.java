/*
 * Turns the JSON text of a Bing Locations reply into GeoPlace objects, one for each entry in the
 * resources array of the first resource set. Each place gets its name and, when present, its
 * coordinates. A null result means there was no usable text; an empty list means the JSON parsed
 * but had no matching entries.
 */
package com.beldario.appid1427.network.address_search;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.beldario.appid1427.map_module.GeoPlace;

import java.util.ArrayList;

public final class BingResultParser {

    final String LOG_TAG = "BingRequestListener";

    /**
     * Returns null for null or empty input and for text that Gson rejects as malformed. A missing
     * resourceSets array, an empty resourceSets array or a missing or empty resources array yields
     * an empty list.
     */
    public ArrayList<GeoPlace> parseBingAddress(String result) {
        if (result == null || result.equals("")) {
            return null;
        }

        if (result != null) {
            ArrayList<GeoPlace> bingPlaces = new ArrayList();

            JsonParser parser = new JsonParser();
            JsonElement jsonTree;
            JsonObject json;

            try {
                jsonTree = parser.parse(result);
            } catch (JsonSyntaxException ex) {
                return null;
            }

            json = jsonTree.getAsJsonObject();
            if (json != null) {
                Log.d(LOG_TAG, "json= " + json);

                JsonArray resourceSets = json.getAsJsonArray("resourceSets");
                if (resourceSets != null) {
                    if(resourceSets.size() > 0) {
                        // Only the first resource set is read; any further sets are ignored.
                        JsonObject resource = resourceSets.get(0).getAsJsonObject();
                        if (resource != null) {
                            JsonArray jsonArray = resource.getAsJsonArray("resources");
                            if (jsonArray != null && jsonArray.size() > 0) {
                                // Every resource becomes one GeoPlace, in array order, even when
                                // it has no point.
                                bingPlaces = new ArrayList<GeoPlace>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    GeoPlace addressPlace = new GeoPlace();

                                    JsonObject jsonElement = jsonArray.get(i).getAsJsonObject();
                                    JsonElement name = jsonElement.get("name");
                                    addressPlace.setName(name.getAsString());

                                    JsonObject point = jsonElement.getAsJsonObject("point");
                                    if (point != null) {
                                        JsonArray jsonArrayPoint = point.getAsJsonArray("coordinates");
                                        if (jsonArrayPoint != null) {
                                            // Coordinates are set only when at least two numbers
                                            // are present; otherwise the place keeps GeoPlace's
                                            // defaults.
                                            if(jsonArrayPoint.size() > 1) {
                                                // Index 0 is taken as latitude and index 1 as
                                                // longitude, so [47.6, -122.3] gives latitude 47.6
                                                // and longitude -122.3.
                                                double latitude = jsonArrayPoint.get(0).getAsDouble();
                                                double longitude = jsonArrayPoint.get(1).getAsDouble();

                                                addressPlace.setLatitude(latitude);
                                                addressPlace.setLongitude(longitude);
                                            }
                                        }
                                    }

                                    bingPlaces.add(addressPlace);
                                }
                            }
                        }
                    }
                }
            }

            return bingPlaces;
        }
        return null;
    }
}
