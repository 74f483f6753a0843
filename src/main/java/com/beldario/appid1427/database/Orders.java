package com.beldario.appid1427.database;

import android.content.Context;

/** The cart, kept in the main database: product_id, product_name, price, amount, sent, icon_url. */
public class Orders extends DbManager {
    public Orders(Context context, String dbFileName) {
        super(context, dbFileName, "orders", null);
    }
}
