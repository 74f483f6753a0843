package com.beldario.appid1427.network.address_search;

/**
 * Yandex geocoder answer metadata; nothing of it is read.
 */
public class GeocoderResponseMetaData {
}
