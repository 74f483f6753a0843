package com.beldario.appid1427.map_module;

/**
 * A place found by an online geocoder (Bing or Yandex). The geocoder names a place by its full
 * address, so the name is also the address.
 */
public class GeoPlace extends PlaceItem {

    @Override
    public String getAddress() {
        return name;
    }
}
