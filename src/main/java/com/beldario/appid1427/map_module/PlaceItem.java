/*
 * A plain holder of one search row, filled and read only through its setters and getters, with no
 * checks.
 */
package com.beldario.appid1427.map_module;

/**
 * One row of the easy map search: a place, a map (category) or an address, or a saved search
 * when isHistory().
 */
public class PlaceItem {
    String name;
    String address;
    /**
     * EasyMapActivity.openMap reads a row with a map id and no server id as a category, and
     * otherwise as a point to centre on.
     */
    String serverId;
    String mapId;
    /**
     * The coordinates stay 0 until set.
     */
    double latitude;
    double longitude;
    boolean history;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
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

    public boolean isHistory() {
        return history;
    }

    public void setHistory(boolean history) {
        this.history = history;
    }
}
