package com.beldario.appid1427.database;

import android.content.Context;

/** Drawer items of the main database: item_name, item_type, item_url, button_id, button_index. */
public class LeftMenu extends DbManager {
    public LeftMenu(Context context, String dbFileName) {
        super(context, dbFileName, "left_menu", null);
    }
}
