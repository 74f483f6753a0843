/*
 * Adds a point to a route by copying an existing record into RoutePointsTable. addRoutePoint first
 * reads the sqlite version from VersionTable in the settings database and continues only when it
 * is above 1. It then looks for a marker with the given server_id, or, if there is none, a user
 * with that server_id once UserTable's version is at least 1. The found row's columns are copied
 * and map_id and route_id are set to the route. my_order is set one past the route's current
 * highest. If no record matches, nothing is inserted.
 */
package com.beldario.appid1427.map_module.route;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.beldario.appid1427.database.MarkersTable;
import com.beldario.appid1427.database.RoutePointsTable;
import com.beldario.appid1427.database.UserTable;
import com.beldario.appid1427.database.VersionTable;
import com.beldario.appid1427.helper.Settings;

import java.util.HashMap;

/*Класс предназначен для добавления точек в маршрут*/
public class RoutePointSaver {

    final String tag = "RoutePointSaveHelper";
    Context context;

    public RoutePointSaver(Context context) {

        this.context = context;
    }

    /*Возвращает след. порядок для маршрута*/
    private int getNextOrder(String route_id) {

        // Stays 0 when the route has no points, so the first point added gets order 0.
        int new_order = 0;

        RoutePointsTable routePointsTable = new RoutePointsTable(context);
        String[] columns = {"my_order"};
        SparseArray<HashMap<String, String>> markers = routePointsTable.select(columns, "map_id=?", new String[]{route_id});
        routePointsTable.closeDatabase();

        if (markers.size() != 0) {

            int max_order = 0;

            for (int i = 0; i < markers.size(); i++) {

                HashMap<String, String> place_marker = markers.get(i);
                int order = 0;

                try {

                    // A missing or non-numeric my_order counts as 0, so it cannot raise the
                    // maximum.
                    order = Integer.parseInt(place_marker.get("my_order"));

                } catch (Exception e) {

                }

                if (order > max_order)
                    max_order = order;

            }

            // One past the highest existing order, not the point count. For example, orders 0, 1
            // and 3 give 4.
            new_order = max_order + 1;

        }

        return new_order;
    }

    /*Добавление точки*/
    public void addRoutePoint(String search_server_id, String route_id) {

        Log.d(tag, "search_server_id= " + search_server_id);

        Settings settings = new Settings();
        String db_name = settings.getDbFileName(context);

        int sqlite_version = 0;
        VersionTable versionTable = new VersionTable(context, db_name);

        // Without a version table, sqlite_version stays 0 and the method adds nothing.
        if (versionTable.isTableExists()) {

            SparseArray<HashMap<String, String>> result = versionTable.select(new String[]{"sqlite"});

            if (result != null && result.size() != 0) {

                HashMap<String, String> version = result.get(0);
                sqlite_version = Integer.valueOf(version.get("sqlite"));

            }

        }

        versionTable.closeDatabase();

        // Only databases whose stored sqlite version is above 1 are read for markers or users.
        if (sqlite_version > 1) {

            String markers_columns[] = {"latitude", "longitude", "name", "icon_url", "server_id", "more_info_url", "favorite", "map_id", "author", "gallery_author", "gallery", "user_point", "address", "description", "tel_ext", "website", "email", "opening_hours", "descriptionAuthor", "descriptionUrl", "ratingPlus", "ratingMinus"};

            MarkersTable markersDBAdapter = new MarkersTable(context, db_name);
            // Matches by server_id; only the first match is used.
            SparseArray<HashMap<String, String>> markersList = markersDBAdapter.select(markers_columns, "server_id=?", new String[]{search_server_id});
            markersDBAdapter.closeDatabase();

            if (markersList != null && markersList.size() > 0) {

                HashMap<String, String> marker = markersList.get(0);
                // Copies the row into ContentValues.
                ContentValues values = new ContentValues();
                // Every selected column is copied as a string, including the marker's own map_id,
                // which the next line overwrites.
                for (java.util.Map.Entry<String, String> e : marker.entrySet()) values.put(e.getKey(), e.getValue());
                values.put("map_id", route_id);
                // route_id is read back from map_id, so both columns end up holding the given
                // route_id.
                values.put("route_id", values.getAsString("map_id"));
                // Computed just before the insert, so the new point goes after every point already
                // saved for this route.
                int new_order = getNextOrder(route_id);
                values.put("my_order", new_order);

                RoutePointsTable routePointsTable = new RoutePointsTable(context);
                routePointsTable.insert(values);
                routePointsTable.closeDatabase();

            } else {

                UserTable userTable = new UserTable(context);

                // The user lookup runs only when the user table reports version 1 or later.
                // userTable is closed below either way.
                if (userTable.getVersion() >= 1) {

                    SparseArray<HashMap<String, String>> users = userTable.select(UserTable.allUserColumns, "server_id=?", new String[]{search_server_id});

                    if (users != null && users.size() > 0) {

                        HashMap<String, String> user = users.get(0);
                        ContentValues values = new ContentValues();
                        for (java.util.Map.Entry<String, String> e : user.entrySet()) values.put(e.getKey(), e.getValue());
                        values.put("map_id", route_id);
                        values.put("route_id", values.getAsString("map_id"));
                        int new_order = getNextOrder(route_id);
                        values.put("my_order", new_order);

                        RoutePointsTable routePointsTable = new RoutePointsTable(context);
                        routePointsTable.insert(values);
                        routePointsTable.closeDatabase();

                    }

                }
                userTable.closeDatabase();

            }

        }
    }

}
