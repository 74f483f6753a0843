/*
 * Searches stored addresses for a query off the main thread and appends the hits to the owner's
 * item list as PlaceItems. doInBackground uses the virtual address table when it already exists
 * and otherwise falls back to searchAddressTable; both searches live in EasyMapController.
 * onPostExecute runs on the UI thread, converts each row and then calls showItems(false),
 * including when nothing was found.
 */
package com.beldario.appid1427.map_module.easymap;

import android.os.AsyncTask;
import android.util.SparseArray;

import com.beldario.appid1427.database.AddressVirtualTable;
import com.beldario.appid1427.map_module.PlaceItem;

import java.util.HashMap;

class LoadAddressesTask extends AsyncTask<Void,Void,SparseArray<HashMap<String,String>>> {

    final EasyMapController owner;
    final String query;

    LoadAddressesTask(EasyMapController owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    protected SparseArray<HashMap<String,String>> doInBackground(Void... params) {
        SparseArray<HashMap<String,String>> addresses;
        AddressVirtualTable addressVirtualTable = new AddressVirtualTable(owner.activity, owner.activity.mainDbFileName);
        // The check is the variant that does not create the table, so a database without it takes
        // the plain-table path.
        if (addressVirtualTable.isTableExistsWithoutCreating()) {
            addresses = owner.searchAddressesVirtual(query, addressVirtualTable);
        } else {
            addresses = owner.searchAddressTable(query);
        }
        // The virtual table's database is closed on both branches before the rows are returned.
        addressVirtualTable.closeDatabase();
        return addresses;
    }

    @Override
    protected void onPostExecute(SparseArray<HashMap<String,String>> addresses) {
        if (addresses != null && addresses.size() > 0) {
            for (int i = 0; i < addresses.size(); i++) {
                PlaceItem item = new PlaceItem();
                // SparseArray.get(i) looks up key i, not position i, so rows must be keyed 0 to
                // size-1.
                HashMap<String, String> adr = addresses.get(i);
                // A missing or empty name falls back to msa_address, so the row still has a
                // visible label.
                if (adr.get("name") != null && !adr.get("name").equals("")) {
                    item.setName(adr.get("name"));
                } else {
                    item.setName(adr.get("msa_address"));
                }
                // Text that does not parse as a number leaves the coordinate at 0.
                double lat = 0;
                try {
                    lat = Double.parseDouble(adr.get("latitude"));
                } catch (NumberFormatException e) {
                    // just 0
                }
                item.setLatitude(lat);
                double lon = 0;
                try {
                    lon = Double.parseDouble(adr.get("longitude"));
                } catch (NumberFormatException e) {
                    // just 0
                }
                item.setLongitude(lon);
                item.setServerId(adr.get("server_id"));
                item.setAddress(adr.get("msa_address"));
                owner.items.add(item);
            }
        }
        owner.showItems(false);
    }

}
