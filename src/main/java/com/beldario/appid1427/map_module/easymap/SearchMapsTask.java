/*
 * Looks up at most two maps whose name contains the query, either as typed or with its first
 * letter upper-cased. It appends them to the owner's items as PlaceItems carrying only the map id
 * and name, then calls onMapsLoaded(query).
 */
package com.beldario.appid1427.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1427.database.MapList;
import com.beldario.appid1427.map_module.PlaceItem;

import java.util.HashMap;

class SearchMapsTask extends AsyncTask<Void,Void,SparseArray<HashMap<String,String>>> {

    final EasyMapController owner;
    final String query;

    SearchMapsTask(EasyMapController owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String,String>> doInBackground(Void... params) {
        SparseArray<HashMap<String,String>> maps = new SparseArray<>();
        String query_name = "";
        // For the query "park", query_name becomes "Park"; an empty query skips this, and both
        // patterns become "%%", which matches every name.
        if (!query.equals("")) {
            String caps = query.substring(0, 1).toUpperCase();
            query_name = caps + query.substring(1);
        }
        MapList mapList = new MapList(owner.activity, owner.activity.mainDbFileName);
        // Without the map table, the empty SparseArray is returned and no items are added.
        if (mapList.isTableExists()) {
            // The final argument "2" limits the result to two rows.
            maps = mapList.select(new String[]{"map_name", "map_id"}, "map_name LIKE ? OR map_name LIKE ?", new String[]{"%" + query_name + "%", "%" + query + "%"}, null, null, null, "2");
        }
        mapList.closeDatabase();
        return maps;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String,String>> maps) {
        if (maps != null && maps.size() > 0) {
            for (int i = 0; i < maps.size(); i++) {
                PlaceItem item = new PlaceItem();
                HashMap<String,String> map = maps.get(i);
                item.setMapId(map.get("map_id"));
                item.setName(map.get("map_name"));
                owner.items.add(item);
            }
        }
        owner.onMapsLoaded(query);
    }
}
