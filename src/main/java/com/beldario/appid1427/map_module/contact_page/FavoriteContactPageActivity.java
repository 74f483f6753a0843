package com.beldario.appid1427.map_module.contact_page;

import android.util.SparseArray;

import com.beldario.appid1427.database.UserTable;

import java.util.HashMap;

/**
 * Pages through the points the user marked favorite (and the own point opened, "id"), read from
 * UserTable and ordered by id.
 * It uses the same fifteen base columns as the other contact pages.
 */
public class FavoriteContactPageActivity extends ContactPageActivity{
    @Override
    protected SparseArray<HashMap<String, String>> loadData() {
        UserTable userTable = new UserTable(this);
        SparseArray<HashMap<String, String>> data = userTable.select(
                new String[]{"latitude",
                        "longitude",
                        "name",
                        "icon_url",
                        "server_id",
                        "more_info_url",
                        "favorite",
                        "id",
                        "map_id",
                        "author",
                        "gallery_author",
                        "gallery",
                        "user_point",
                        "address",
                        "description"
                },
                // with the own point opened from the favourites map, which is no favourite yet
                "favorite=? OR id=?",
                new String[]{"1", String.valueOf(pointId)},
                null,
                null,
                "id",
                null
        );
        // The table is closed before the rows are handed to the pager.
        userTable.closeDatabase();
        return data;
    }
    @Override
    public void setActionBarTitle() {

    }
}
