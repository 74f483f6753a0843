/*
 * Stores one search result's name, address, server id, map id and coordinates when the row's
 * listener is built, and on a click passes those stored strings unchanged to the owning
 * EasyMapController's onItemClick.
 */
package com.beldario.appid1427.map_module.easymap;

import android.view.View;

/**
 * Callback to call when a search item is clicked
 */
class ItemClickListener implements View.OnClickListener {

    final EasyMapController owner;
    final String name;
    final String address;
    final String serverId;
    final String mapId;
    final String latitude;
    final String longitude;

    /**
     * Values are fixed at construction, so each listener keeps reporting the item it was created
     * for, even if the owner's list is rebuilt later.
     */
    ItemClickListener(EasyMapController owner, String name, String address, String serverId, String mapId,
                      String latitude, String longitude) {
        this.owner = owner;
        this.name = name;
        this.address = address;
        this.serverId = serverId;
        this.mapId = mapId;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public void onClick(View v) {
        owner.onItemClick(name, address, serverId, mapId, latitude, longitude);
    }

}
