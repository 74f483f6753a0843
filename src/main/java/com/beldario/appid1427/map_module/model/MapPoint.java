/*
 * Plain holder of a point's latitude, longitude and title, with no checks. Until they are set, the
 * coordinates read 0.0 and the title reads null.
 */
package com.beldario.appid1427.map_module.model;

public class MapPoint {
    private double latitude;
    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    private double longitude;
    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    private String title;
    public String getTitle() {
        return title;
    }
}
