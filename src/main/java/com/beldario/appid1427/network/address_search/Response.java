/*
 * Holds one GeoObjectCollection, whose field name repeats the type name, behind a getter and
 * setter.
 */
package com.beldario.appid1427.network.address_search;

public class Response {

    private GeoObjectCollection GeoObjectCollection;

    public GeoObjectCollection getGeoObjectCollection() {
        return GeoObjectCollection;
    }

    public void setGeoObjectCollection(GeoObjectCollection collection) {
        GeoObjectCollection = collection;
    }
}
