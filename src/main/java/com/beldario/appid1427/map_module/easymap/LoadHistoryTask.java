/*
 * Loads the search history newest first by _id and turns at most two entries into PlaceItems
 * flagged as history. When the history table is empty and the owner's mode is 7 or higher, maps of
 * type 4 or 19 are used instead. For those maps, map_name is copied into name so both sources
 * share one row shape. onPostExecute clears the owner's item list before adding, so this task
 * starts a fresh list, and it always ends with showItems(false).
 */
package com.beldario.appid1427.map_module.easymap;

import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1427.database.EasySearchHistoryTable;
import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.map_module.PlaceItem;

import java.util.HashMap;

class LoadHistoryTask extends AsyncTask<Void,Void,SparseArray<HashMap<String,String>>> {

    final EasyMapController owner;

    LoadHistoryTask(EasyMapController owner) {
        this.owner = owner;
    }

    @Override
    protected SparseArray<HashMap<String,String>> doInBackground(Void... params) {
        SparseArray<HashMap<String,String>> history;
        EasySearchHistoryTable easySearchHistoryTable = new EasySearchHistoryTable(owner.activity);
        // Creating the table first lets the select run on a database where no history was ever
        // saved.
        easySearchHistoryTable.createTableIfNotExists();
        history = easySearchHistoryTable.select(easySearchHistoryTable.ALL_COLUMNS,"_id DESC");
        easySearchHistoryTable.closeDatabase();
        if (history.size() == 0) {
            // No history yet: offer the maps of type 4 or 19 instead
            MapList maps = new MapList(owner.activity,owner.activity.mainDbFileName);
            // Below mode 7 the empty history is returned as is, so the list ends up empty.
            if (owner.mode >= 7) {
                history = maps.select(new String[]{"map_id","map_name"}, "type_id=? OR type_id=?", new String[]{"4", "19"});
                maps.closeDatabase();
                for (int i = 0; i < history.size(); i++) {
                    HashMap<String, String> map = history.get(i);
                    map.put("name", map.get("map_name"));
                    // Reinserts the edited row under the same key i, keeping keys 0 to size-1 for
                    // the lookup in onPostExecute.
                    history.append(i, map);
                }
            }
        }
        return history;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String,String>> history) {
        owner.items.clear();
        if (history != null && history.size() > 0) {
            // Caps the display at two entries: with 5 rows size is 2, and with 1 row size is 1.
            int size = history.size() < 2 ? history.size() : 2;
            for (int i = 0; i < size; i++) {
                PlaceItem item = new PlaceItem();
                HashMap<String,String> adr = history.get(i);
                Log.d("EasyMapActivity", "item= " + adr);
                item.setName(adr.get("name"));
                String latitudeString = adr.get("latitude");
                double lat = 0;
                // Each field is set only when the row has it, so map rows, which carry no
                // coordinates or address, leave those PlaceItem fields untouched.
                if (latitudeString != null) {
                    try {
                        lat = Double.parseDouble(latitudeString);
                    } catch (NumberFormatException e) {
                        // just 0
                    }
                    item.setLatitude(lat);
                }
                double lon = 0;
                if (adr.get("longitude") != null) {
                    try {
                        lon = Double.parseDouble(adr.get("longitude"));
                    } catch (NumberFormatException e) {
                        // just 0
                    }
                    item.setLongitude(lon);
                }
                if (adr.get("server_id") != null) {
                    item.setServerId(adr.get("server_id"));
                }
                if (adr.get("map_id") != null) {
                    item.setMapId(adr.get("map_id"));
                }
                if (adr.get("address") != null) {
                    item.setAddress(adr.get("address"));
                }
                // Every item built here is flagged, and SaveSearchTask later writes this flag as
                // is_history.
                item.setHistory(true);
                owner.items.add(item);
            }
        }
        owner.showItems(false);
    }
}
