/*
 * Reads and flips the favourite state of places, keyed by server_id, across UserTable and
 * MarkersTable. toggle works out the new state from UserTable, writes UserTable, then mirrors the
 * flag into MarkersTable. The click-setup methods wire toggle to a star icon, redraw the icon from
 * the database, and refresh the badge or lists. Each call opens and closes its own tables, so no
 * database handle is kept between calls.
 */
package com.beldario.appid1427.map_module;

import android.content.ContentValues;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.maps.GoogleMap;
import com.beldario.appid1427.R;
import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.helper.Settings;

import java.util.HashMap;

/**
 * The star of a place. A favourite is a UserTable row with favorite=1 (a copy of the place, or
 * the user's own point) and the flag favorite=1 on the place in MarkersTable.
 */
public class FavoriteManager {
    /**
     * Columns copied from the place's info map into a new UserTable row; any key missing from info
     * is left out of the insert.
     */
    static final String[] USER_COLUMNS = {"server_id", "name", "country", "city", "address", "icon_url", "latitude",
            "longitude", "more_info_url", "description", "map_id", "map_name", "author", "gallery_author", "gallery", "recommended"};
    final Context context;

    public FavoriteManager(Context context) {
        this.context = context;
    }

    /**
     * 1 when the place is a favourite, 0 otherwise.
     */
    public int getFavoriteState(String serverId) {
        if (serverId == null)
            return 0;
        UserTable userTable = new UserTable(context);
        SparseArray<HashMap<String, String>> rows = userTable.select(new String[]{"id"}, "server_id=? AND favorite=?", new String[]{serverId, "1"});
        userTable.closeDatabase();
        // A null result counts as not favourite; several matching rows still give 1.
        return rows != null && rows.size() > 0 ? 1 : 0;
    }

    public int getFavoriteCount() {
        UserTable userTable = new UserTable(context);
        SparseArray<HashMap<String, String>> rows = userTable.select(new String[]{"id"}, "favorite=?", new String[]{"1"});
        userTable.closeDatabase();
        return rows == null ? 0 : rows.size();
    }

    /**
     * Flips the star and returns the new state. An own point keeps its row and only changes the
     * flag; a copied place is added or removed.
     */
    boolean toggle(HashMap<String, String> info) {
        String serverId = info.get("server_id");
        if (serverId == null)
            return false;
        // The new state is the opposite of the stored one; a place stored with favorite=1 gives
        // favorite=false here.
        boolean favorite = getFavoriteState(serverId) == 0;
        String[] args = new String[]{serverId};
        UserTable userTable = new UserTable(context);
        // Matches any row with this server_id, favourite or not, so that an own point can be told
        // apart from a copied place.
        SparseArray<HashMap<String, String>> rows = userTable.select(new String[]{"user_point"}, "server_id=?", args);
        ContentValues values = new ContentValues();
        values.put("favorite", favorite ? 1 : 0);
        if (rows != null && rows.size() > 0) {
            // Only the first matching row's user_point is checked. Setting the star updates the
            // flag. Clearing it keeps an own point ("1") with favorite=0 and deletes a copied
            // place's row.
            if (favorite || "1".equals(rows.get(0).get("user_point")))
                userTable.update(values, "server_id=?", args);
            else
                userTable.delete("server_id=?", args);
        } else if (favorite) {
            // No row exists and the place becomes a favourite, so a copy is inserted. With no row
            // and the star being cleared, UserTable is left alone.
            for (String column : USER_COLUMNS)
                if (info.get(column) != null)
                    values.put(column, info.get(column));
            // user_point=0 marks the row as a copy, so the next toggle that clears the star
            // deletes it.
            values.put("user_point", 0);
            userTable.insert(values);
        }
        userTable.closeDatabase();

        // The flag is stored here as the string "1" or "0", unlike the integer in UserTable. The
        // update matches nothing for a point that has no MarkersTable row.
        MarkersTable markersTable = new MarkersTable(context, new Settings().getDbFileName(context));
        ContentValues flag = new ContentValues();
        flag.put("favorite", favorite ? "1" : "0");
        markersTable.update(flag, "server_id=?", args);
        markersTable.closeDatabase();
        return favorite;
    }

    public void showFavoriteIcon(String serverId, ImageView icon, View mapView, GoogleMap map) {
        // With a null icon nothing happens; the star is chosen from the stored state, not from
        // toggle's return value.
        if (icon != null)
            icon.setImageResource(getFavoriteState(serverId) == 1 ? R.drawable.ic_star_grey600_24dp : R.drawable.ic_star_outline_grey600_24dp);
    }

    public void updateFavoriteIcon(String serverId, ImageView icon, View mapView, GoogleMap map) {
        showFavoriteIcon(serverId, icon, mapView, map);
    }

    /**
     * The layout holds the star icon (map_list_favorite_icon) of the info panel.
     */
    public void setupFavoriteToggle(final View layout, final HashMap<String, String> info, final View mapView, final GoogleMap map) {
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggle(info);
                // The icon is looked up inside the clicked layout on each tap and redrawn from the
                // database after the toggle.
                showFavoriteIcon(info.get("server_id"), (ImageView) layout.findViewById(R.id.map_list_favorite_icon), mapView, map);
                // FavoriteHelper.refresh acts only when the context is a FavoriteMapActivity.
                new FavoriteHelper(context).refresh();
            }
        });
    }

    public void setFavoriteClickListener(final ImageView icon, final HashMap<String, String> info, final View mapView, final GoogleMap map) {
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggle(info);
                updateFavoriteIcon(info.get("server_id"), icon, mapView, map);
            }
        });
    }

    /**
     * Star of a list row; the badge shows the new favourite count and hides at 0.
     */
    public void setupFavoriteButton(final ImageView icon, final HashMap<String, String> info, final BadgeView badge,
                                    final FavoriteHelper favoriteHelper, boolean hasRoutes) {
        icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                toggle(info);
                showFavoriteIcon(info.get("server_id"), icon, null, null);
                if (badge != null) {
                    // The count is read after toggle, so it already includes this change; for
                    // example, clearing the last star gives 0 and hides the badge.
                    int count = getFavoriteCount();
                    badge.setCircleText("" + count);
                    if (count == 0) badge.hide();
                }
                if (favoriteHelper != null)
                    favoriteHelper.refresh();
            }
        });
    }
}
