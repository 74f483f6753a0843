/*
 * Turns the JSON text of a Yandex geocoder reply into GeoPlace objects by walking response, then
 * GeoObjectCollection, then featureMember. Each GeoObject's GeocoderMetaData text becomes the
 * place name, and its Point pos string is split into coordinates. A null result means there was no
 * usable text; an empty list means the JSON lacked the expected path.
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

public class YandexResultParser {

    final String LOG_TAG = "YandexResultParser";

    /**
     * Returns null for null or empty input and for text that Gson rejects as malformed. If
     * response, GeoObjectCollection or featureMember is missing, the method returns the empty list
     * it created first.
     */
    public ArrayList<GeoPlace> parseYandexAddress(String result) {
        if (result == null || result.equals("")) {
            return null;
        }

        if (result != null) {
            ArrayList<GeoPlace> yandexPlaces = new ArrayList();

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
                JsonObject response = json.getAsJsonObject("response");
                if (response != null) {
                    JsonObject geoObjectCollection = response.getAsJsonObject("GeoObjectCollection");
                    if (geoObjectCollection != null) {
                        JsonArray featureMember = geoObjectCollection.getAsJsonArray("featureMember");
                        if (featureMember != null) {
                            // Each featureMember entry that has a GeoObject yields one GeoPlace,
                            // in array order, whether or not a name or a point was found.
                            yandexPlaces = new ArrayList<GeoPlace>();
                            for (int i = 0; i < featureMember.size(); i++) {
                                JsonObject jsonElement = featureMember.get(i).getAsJsonObject();
                                if (jsonElement != null) {
                                    // The GeoObject member holds both the metadata that gives the
                                    // name and the Point that gives the coordinates.
                                    JsonObject geoObject = jsonElement.get("GeoObject").getAsJsonObject();
                                    if (geoObject != null) {
                                        GeoPlace yandexPlace = new GeoPlace();

                                        JsonObject metaDataProperty = geoObject.get("metaDataProperty").getAsJsonObject();
                                        if (metaDataProperty != null) {
                                            JsonObject geoCoderMetaData = metaDataProperty.get("GeocoderMetaData").getAsJsonObject();
                                            if (geoCoderMetaData != null) {
                                                JsonElement text = geoCoderMetaData.get("text");
                                                // The place name comes from the text field of
                                                // GeocoderMetaData.
                                                yandexPlace.setName(text.getAsString());
                                            }
                                        }

                                        // Point is optional: without it, the place is still added
                                        // but no coordinates are set.
                                        JsonObject point = geoObject.getAsJsonObject("Point");
                                        if (point != null) {
                                            String pos = point.get("pos").getAsString();
                                            if (pos != null) {
                                                // "pos" holds "longitude latitude" separated by a space
                                                String longitudeString = "";
                                                String latitudeString = "";

                                                // Characters before the first space build the
                                                // longitude, and all later non-space characters
                                                // build the latitude; spaces are dropped, so "37.61
                                                // 55.75" splits into "37.61" and "55.75".
                                                boolean isSpase = false;
                                                for (int j = 0; j < pos.length(); j++) {
                                                    char c = pos.charAt(j);
                                                    if (c == ' ') {
                                                        isSpase = true;
                                                    } else {
                                                        if (!isSpase) {
                                                            longitudeString += c;
                                                        } else {
                                                            latitudeString += c;
                                                        }
                                                    }

                                                }

                                                Log.d(LOG_TAG, "longitudeString= " + longitudeString);
                                                Log.d(LOG_TAG, "latitudeString= " + latitudeString);

                                                // A part that fails to parse, such as the empty
                                                // latitude string when pos has no space, leaves that
                                                // coordinate at 0 instead of failing the whole
                                                // result.
                                                double latitude = 0;
                                                try {
                                                    latitude = Double.parseDouble(latitudeString);
                                                } catch (NumberFormatException e) {
                                                }
                                                double longitude = 0;
                                                try {
                                                    longitude = Double.parseDouble(longitudeString);
                                                } catch (NumberFormatException e) {
                                                }

                                                // Both coordinates are set even when they fell back
                                                // to 0, so a place with an unparseable pos reports
                                                // the position 0, 0.
                                                yandexPlace.setLatitude(latitude);
                                                yandexPlace.setLongitude(longitude);
                                            }
                                        }

                                        yandexPlaces.add(yandexPlace);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return yandexPlaces;
        }
        return null;
    }
}
