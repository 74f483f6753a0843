/*
 * Loads the contact page rows from one of three queries chosen by the intent: every marker of a
 * map, one user point, or the markers with a given server id. It first reads the stored database
 * version from VersionTable. Versions above 1 add contact and rating columns to the map query. The
 * version is left in dbVersion, which ContactPageActivity copies into ratingMode after this
 * returns.
 */
package com.beldario.appid1427.map_module.contact_page;

import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.database.VersionTable;

import java.util.HashMap;

public class NormalContactPageActivity extends ContactPageActivity{
    final String tag = "NormalContactPageAct";
    @Override
    protected SparseArray<HashMap<String, String>> loadData() {
        Log.d(tag, "map_id= " + mapId);
        MarkersTable markersTable = new MarkersTable(this, mainDbFileName);
        UserTable userTable = new UserTable(this);
        SparseArray<HashMap<String, String>> data = null;

        VersionTable versionTable = new VersionTable(this,mainDbFileName);
        // The version is read only when the table exists and has a row. Otherwise dbVersion keeps
        // its current value, 0 on first load. Integer.valueOf throws if the stored "sqlite" value
        // is not numeric.
        if(versionTable.isTableExists()){
            SparseArray<HashMap<String, String>> version = versionTable.select(new String[]{"sqlite"});
            if(version != null && version.size()!=0) {
                dbVersion = Integer.valueOf(version.get(0).get("sqlite"));
            }
        }
        versionTable.closeDatabase();

        String[] fields = null;
        // Above version 1 the markers table has eight more columns, so they are selected only
        // then.
        if(dbVersion > 1) {
            fields = new String[]{"latitude",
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
                    "description",
                    "tel_ext",
                    "website",
                    "email",
                    "opening_hours",
                    "descriptionAuthor",
                    "descriptionUrl",
                    "ratingPlus",
                    "ratingMinus"
            };

        }else{
            fields = new String[]{"latitude",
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
            };
        }
        // The user point and server id queries always use the base fifteen columns, whatever the
        // version.
        String[] fields_for_user = {"latitude",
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
        };

        // A non-empty map id wins. Next, any pointId other than -1, including the default 0, reads
        // the user table. Only -1 falls through to the server id lookup.
        if(mapId != null && !mapId.equals("")){
            data = markersTable.select(
                    fields,
                    "map_id=?",
                    new String[]{mapId},
                    null,
                    null,
                    "id",
                    null
            );
        }else if(pointId != -1){
            data = userTable.select(
                    fields_for_user,
                    "id=?",
                    new String[]{String.valueOf(pointId)},
                    null,
                    null,
                    "id",
                    null
            );
        }else{
            Log.d(tag, "server id = " + serverId);
            data = markersTable.select(
                    fields_for_user,
                    "server_id=?",
                    new String[]{serverId},
                    null,
                    null,
                    "id",
                    null
            );
        }
        // Both tables are closed whichever one was queried.
        markersTable.closeDatabase();
        userTable.closeDatabase();

        Log.d(tag, "data.size= " + data.size());
        return data;
    }
    @Override
    public void setActionBarTitle() {

    }
}
