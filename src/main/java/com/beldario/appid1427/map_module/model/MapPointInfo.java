/*
 * Mutable holder for one map point's display data: name, coordinates, icon URL, favorite flag,
 * address and description. Values pass through plain accessors with no validation or conversion.
 * Unset coordinates read 0.0, the flag reads false, and strings read null. Unlike the string maps
 * the contact pages use, favorite is kept here as a boolean and read through isFavorite.
 */
package com.beldario.appid1427.map_module.model;

public class MapPointInfo {
    private String name;
    private double latitude;
    private double longitude;
    private String iconUrl;
    private boolean favorite;
    private String address;
    private String description;

    public double getLatitude() {
        return latitude;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public boolean isFavorite() {
        return favorite;
    }
}
