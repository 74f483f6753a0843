package com.beldario.appid1427.database;

import android.content.Context;

/** Full-text (fts4) address index of the main database: name, msa_address, latitude, longitude, server_id. */
public class AddressVirtualTable extends DbManager {
    public AddressVirtualTable(Context context, String dbFileName) {
        super(context, dbFileName, "address_virtual", null);
    }

    public boolean isTableExistsWithoutCreating() {
        return isTableExists();
    }
}
