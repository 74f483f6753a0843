/*
 * Searches map markers for a query in the background and appends the matches to the owner's item
 * list. When the marker virtual table exists, the device language picks the search:
 * searchMarkersLatin for en, de, es, fr, pt and it, and searchMarkersLocalized for any other.
 * Without that table, the plain markers table is searched instead. onPostExecute builds PlaceItems
 * with name, coordinates and server id, then calls onMarkersLoaded(query) whether or not anything
 * matched.
 */
package com.beldario.appid1427.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.MarkersVirtualTable;
import com.beldario.appid1427.map_module.PlaceItem;

import java.util.HashMap;
import java.util.Locale;

class LoadMarkersTask extends AsyncTask<Void,Void,SparseArray<HashMap<String,String>>> {

    final EasyMapController owner;
    final String query;

    LoadMarkersTask(EasyMapController owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String,String>> doInBackground(Void... params) {
        SparseArray<HashMap<String,String>> markers;
        MarkersVirtualTable markersVirtualTable = new MarkersVirtualTable(owner.activity, owner.activity.mainDbFileName);
        if (markersVirtualTable.isTableExistsWithoutCreating()) {
            // Locale.getLanguage gives the lowercase language code, so a German device yields "de"
            // and takes the Latin search.
            String lang = Locale.getDefault().getLanguage();
            if (lang.equals("en") || lang.equals("de") || lang.equals("es") || lang.equals("fr") || lang.equals("pt") || lang.equals("it")) {
                markers = owner.searchMarkersLatin(query, markersVirtualTable);
            } else {
                markers = owner.searchMarkersLocalized(query, markersVirtualTable);
            }
        } else {
            // The fallback table opens its own connection and closes it right after the search.
            MarkersTable markersTable = new MarkersTable(owner.activity, owner.activity.mainDbFileName);
            markers = owner.searchMarkers(query, markersTable);
            markersTable.closeDatabase();
        }
        // The virtual table is closed on both branches.
        markersVirtualTable.closeDatabase();
        return markers;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String,String>> markers) {
        //Update UI
        if (markers != null && markers.size() > 0) {
            for (int i = 0; i < markers.size(); i++) {
                PlaceItem item = new PlaceItem();
                // Rows are read by key i, so keys must run 0 to size-1.
                HashMap<String, String> marker = markers.get(i);
                item.setName(marker.get("name"));
                double lat = 0;
                try {
                    lat = Double.parseDouble(marker.get("latitude"));
                } catch (NumberFormatException e) {
                    // just 0
                }
                item.setLatitude(lat);
                double lon = 0;
                try {
                    lon = Double.parseDouble(marker.get("longitude"));
                } catch (NumberFormatException e) {
                    // just 0
                }
                item.setLongitude(lon);
                // Marker items get no address, unlike those built from address rows.
                item.setServerId(marker.get("server_id"));
                owner.items.add(item);
            }
        }
        owner.onMarkersLoaded(query);
    }

}
