/*
 * Holds a single GeocoderResponseMetaData value behind a getter and setter; the field reuses the
 * type's capitalized name as its own name.
 */
package com.beldario.appid1427.network.address_search;

public class MetaDataProperty {

    private GeocoderResponseMetaData GeocoderResponseMetaData;

    public GeocoderResponseMetaData getGeocoderResponseMetaData() {
        return this.GeocoderResponseMetaData;
    }

    public void setGeocoderResponseMetaData(GeocoderResponseMetaData data) {
        this.GeocoderResponseMetaData = data;
    }
}
