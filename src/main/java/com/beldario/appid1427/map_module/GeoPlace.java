package com.beldario.appid1427.map_module;

/**
 * A place found by an online geocoder (Bing or Yandex). The geocoder names a place by its full
 * address, so the name is also the address.
 */
public class GeoPlace {
    String name;
    double latitude;
    double longitude;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
