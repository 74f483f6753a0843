/*
 * Writes every PlaceItem in the owner's item list into the easy-search table in one transaction.
 * It then either opens the map on the activity or reports completion through onSearchSaved,
 * depending on showMap. Null text fields are stored as empty strings and zero coordinates as 0, so
 * each row carries all seven columns.
 */
package com.beldario.appid1427.map_module.easymap;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import com.beldario.appid1427.database.EasySearchTable;
import com.beldario.appid1427.map_module.PlaceItem;

class SaveSearchTask extends AsyncTask<Void,Void,Void> {

    final EasyMapController owner;
    final boolean showMap;

    SaveSearchTask(EasyMapController owner, boolean showMap) {
        this.owner = owner;
        this.showMap = showMap;
    }

    @Override
    protected Void doInBackground(Void... params) {
        EasySearchTable easySearchTable = new EasySearchTable(owner.activity);
        easySearchTable.createTableIfNotExists();
        // All inserts share one transaction; if an insert throws, setTransactionSuccessful is
        // skipped and the finally block ends the transaction without marking it successful.
        try {
            easySearchTable.beginTransaction();
            // owner.items is read on the background thread, so the list must not be modified until
            // onPostExecute runs.
            for (PlaceItem item : owner.items) {
                ContentValues values = new ContentValues();
                if (item.getName() != null) {
                    values.put("name", item.getName());
                } else {
                    values.put("name", "");
                }
                if (item.getAddress() != null) {
                    values.put("address", item.getAddress());
                } else {
                    values.put("address", "");
                }
                if (item.getServerId() != null) {
                    Log.d("EasyMapActivity", "");
                    values.put("server_id", item.getServerId());
                } else {
                    values.put("server_id", "");
                }
                // Both branches store a number; a latitude of 0.0 is written as the integer 0.
                if (item.getLatitude() != 0.0) {
                    values.put("latitude", item.getLatitude());
                } else {
                    values.put("latitude", 0);
                }
                if (item.getLongitude() != 0.0) {
                    values.put("longitude", item.getLongitude());
                } else {
                    values.put("longitude", 0);
                }
                if (item.getMapId() != null) {
                    values.put("map_id", item.getMapId());
                } else {
                    values.put("map_id", "");
                }
                // Records whether the item came from history, as set by LoadHistoryTask.
                values.put("is_history", item.isHistory());
                easySearchTable.insert(values);
                values.clear();
            }
            easySearchTable.setTransactionSuccessful();
        } finally {
            if (easySearchTable.inTransaction()) {
                easySearchTable.endTransaction();
            }
        }
        easySearchTable.closeDatabase();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // onPostExecute runs on the UI thread after all rows are written, so the map opens or
        // onSearchSaved runs only once the save is done.
        if (showMap) {
            owner.activity.openMap();
        } else {
            owner.onSearchSaved();
        }
    }
}
